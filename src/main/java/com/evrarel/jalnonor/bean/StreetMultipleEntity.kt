package com.evrarel.jalnonor.bean

import com.evrarel.jalnonor.network.entity.Street

/**
 * One row of the street list: its view type (1 or 2, alternating) and its street.
 */
class StreetMultipleEntity(val type: Int, val street: Street?)
