/*
 * Base view holder for content rows: SectionedAdapter's onBindViewHolder sets its adapter
 * position, section index and zero-based offset within that section, then calls bindItem.
 */
package app.sectioned

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var position = 0
    private var section = 0
    private var offset = 0

    fun getOffset() = this.offset
    fun getSection() = this.section
    fun setOffset(offset: Int) {
        this.offset = offset
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setSection(section: Int) {
        this.section = section
    }

}
