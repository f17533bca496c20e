/*
 * Base holder for section headers; SectionedAdapter's onBindViewHolder records its adapter
 * position and section index before calling bindSectionHeader.
 */
package app.sectioned

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class SectionHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var position = 0
    private var section = 0

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setSection(section: Int) {
        this.section = section
    }
}
