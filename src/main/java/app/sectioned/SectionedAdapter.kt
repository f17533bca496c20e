package app.sectioned

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class SectionedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Types returned by getContentViewType must avoid these four values, since
         * onCreateViewHolder picks the holder from the type alone.
         */
        private const val VIEW_TYPE_HEADER_HOLDER = 7771
        private const val VIEW_TYPE_FOOTER_HOLDER = 7772
        private const val VIEW_TYPE_SECTION_HEADER_HOLDER = 7773
        private const val VIEW_TYPE_SECTION_FOOTER_HOLDER = 7774
    }

    /**
     * Maps each adapter position to its row, and is filled only by rebuildItems, which runs from
     * refreshItems.
     */
    private val sectionItems = mutableMapOf<Int, SectionItem>()
    private var headerView: View? = null
    private var footerView: View? = null

    /**
     * Zero means the count is not cached yet, so an adapter with no rows recounts on every call.
     */
    private var cachedItemCount = 0

    /**
     * Section -1 and offset -1 match none of the header or footer markers, so an unmapped position
     * is treated as a content row.
     */
    private fun createEmptyItem(): SectionItem =
        this.SectionItem().apply { setOffset(-1); setSection(-1) }

    // Section -2 marks the header and -3 the footer; offsets -4 and -5 mark section headers and footers.
    private fun rebuildItems() {
        // This returns at once when the map is filled, so callers must clear it first, as
        // refreshItems does.
        if (this.sectionItems.isNotEmpty())
            return

        // This holds the next free position as the walk moves forward. Example: a header, then
        // section 0 with a header, two items and a footer, then section 1 with one item, then a
        // footer. These take positions 0 for the header, 1 for the section header, 2 and 3 for the
        // items, 4 for the section footer, 5 for the item and 6 for the footer.
        var headerIndex = if (this.getHeaderView() != null) 1 else 0
        val footerIndex = if (this.getFooterView() != null) 1 else 0

        if (headerIndex > 0)
            this.sectionItems[0] = this.SectionItem().apply { setSection(-2); setOffset(0) }

        val sectionCount = this.getSectionCount()
        var contentIndex = 0
        for (sectionIndex in 0..<sectionCount) {
            val sectionHeaderIndex = if (this.hasSectionHeader(sectionIndex)) 1 else 0
            val sectionFooterIndex = if (this.hasSectionFooter(sectionIndex)) 1 else 0

            val sectionItemCount = this.getSectionItemCount(sectionIndex)

            if (sectionHeaderIndex > 0)
                this.sectionItems[headerIndex] = this.SectionItem().apply {
                    setSection(sectionIndex)
                    setOffset(-4)
                }

            contentIndex = headerIndex + sectionHeaderIndex
            // contentIndex - end + sectionItemCount is the distance from the section's first
            // content position, so offsets run from 0 to sectionItemCount - 1.
            val end = contentIndex + sectionItemCount
            while (contentIndex < end) {
                this.sectionItems[contentIndex] =
                    this.SectionItem().apply { setSection(sectionIndex); setOffset(contentIndex - end + sectionItemCount) }
                contentIndex++
            }

            if (sectionFooterIndex > 0)
                this.sectionItems[contentIndex++] = this.SectionItem().apply {
                    setSection(sectionIndex)
                    setOffset(-5)
                }

            // The next section starts right after this section's last row.
            headerIndex = contentIndex
        }

        // The footer takes the position right after the last section
        if (footerIndex > 0)
            this.sectionItems[headerIndex] =
                this.SectionItem().apply { setSection(-3); setOffset(0) }
    }

    /**
     * Adding or removing the header shifts every row by one, so positions are rebuilt and
     * observers notified.
     */
    open fun setHeaderView(view: View?) {
        this.headerView = view

        this.refreshItems()
    }

    /**
     * Called by the layout grid to determine how many grids slots this item will need.
     *
     * @param section Section of the element.
     * @param offset Element's offset in the section.
     * @return Amount of layout grid slots the item will need.
     */
    protected open fun getItemSpan(section: Int, offset: Int) = 1
    /**
     * Called when an element's view type needs to be determined.
     *
     * @param section Section of the element.
     * @param offset Element's offset in the section.
     * @return Code of the element's type.
     */
    protected open fun getContentViewType(section: Int, offset: Int) = 0
    /**
     * By default there are no section footers, so none are counted or laid out.
     */
    protected open fun hasSectionFooter(section: Int): Boolean = false

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemHolder
    protected abstract fun hasSectionHeader(section: Int): Boolean
    abstract fun bindItem(holder: ItemHolder, section: Int, offset: Int)
    abstract fun bindSectionFooter(holder: SectionFooterHolder, section: Int)
    abstract fun bindSectionHeader(holder: SectionHeaderHolder, section: Int)
    abstract fun createSectionFooterViewHolder(parent: ViewGroup): SectionFooterHolder
    abstract fun createSectionHeaderViewHolder(parent: ViewGroup): SectionHeaderHolder
    /**
     * Get the total amount of section in this adapter.
     *
     * @return Amount of section.
     */
    abstract fun getSectionCount(): Int

    /**
     * Get the amount of items in a section.
     *
     * @param section Index of the section to count items in.
     * @return Amount of items in that section.
     */
    abstract fun getSectionItemCount(section: Int): Int

    protected open fun createFooterLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    /**
     * Get the footer view to display at the very end of the adapter content.
     *
     * @return Footer view, or `null` if none.
     */
    open fun getFooterView(): View? = this.footerView

    /**
     * Get the amount of items in this adapter.
     *
     * @return Items amount.
     */
    final override fun getItemCount(): Int {
        // The count must equal the number of positions rebuildItems fills; both count the same
        // header, footer and section rows.
        if (this.cachedItemCount > 0)
            return this.cachedItemCount

        var counter = if (this.getHeaderView() != null) 1 else 0
        if (this.getFooterView() != null) counter++

        for (section in 0..<this.getSectionCount()) {
            if (this.hasSectionHeader(section)) counter++
            counter += this.getSectionItemCount(section)
            if (this.hasSectionFooter(section)) counter++
        }

        this.cachedItemCount = counter

        return this.cachedItemCount
    }

    /**
     * Positions missing from the map get a fresh -1/-1 item, and so does every position before the
     * first refreshItems.
     */
    protected fun getSectionItem(position: Int): SectionItem =
        this.sectionItems[position] ?: this.createEmptyItem()

    /**
     * Determine the view type of an item. The value determines the layout the element will use.
     *
     * @param position Position of the element to determine the view type of.
     * @return Code of the view type to use.
     */
    final override fun getItemViewType(position: Int): Int {
        // The header and footer are matched by section and section rows by offset; the marker
        // values never overlap, so the order of checks does not change the result.
        return if (this.isHeader(position))
            VIEW_TYPE_HEADER_HOLDER
        else if (this.isFooter(position))
            VIEW_TYPE_FOOTER_HOLDER
        else if (this.isSectionHeader(position))
            VIEW_TYPE_SECTION_HEADER_HOLDER
        else if (this.isSectionFooter(position))
            VIEW_TYPE_SECTION_FOOTER_HOLDER
        else
            this.getSectionItem(position).run {
                return@run this@SectionedAdapter.getContentViewType(this.getSection(), this.getOffset())
            }
    }

    protected open fun createHeaderLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /**
     * Get the header view to display at the very start of the adapter content.
     *
     * @return Header view, or `null` if none.
     */
    open fun getHeaderView(): View? = this.headerView

    private inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The header view itself becomes the holder's root, so its layout params are replaced
            // here.
            itemView.layoutParams = this@SectionedAdapter.createHeaderLayoutParams()
        }
    }

    private inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.layoutParams = this@SectionedAdapter.createFooterLayoutParams()
        }
    }

    /**
     * Check if the give element is a footer.
     *
     * @param position Position of the element.
     * @return `true` if the element is a footer.
     */
    fun isFooter(position: Int): Boolean = this.getSectionItem(position).getSection() == -3

    /**
     * Check if the give element is a header.
     *
     * @param position Position of the element.
     * @return `true` if the element is a header.
     */
    fun isHeader(position: Int): Boolean = this.getSectionItem(position).getSection() == -2

    /**
     * Check if the give element is a section footer.
     *
     * @param position Position of the element.
     * @return `true` if the element is a section footer.
     */
    fun isSectionFooter(position: Int): Boolean = this.getSectionItem(position).getOffset() == -5

    /**
     * Check if the give element is a section header.
     *
     * @param position Position of the element.
     * @return `true` if the element is a section header.
     */
    fun isSectionHeader(position: Int): Boolean = this.getSectionItem(position).getOffset() == -4

    // Overrides -------------------------------------------------------------------------
    /**
     * Callback called when the adapter is attached to a [RecyclerView].
     * With a [GridLayoutManager], headers and footers span the whole row and items ask [getItemSpan].
     *
     * @param recyclerView RecyclerView that was attached to the adapter.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        val layoutManager = recyclerView.layoutManager
        // The span lookup is installed only if a GridLayoutManager is already set when the adapter
        // is attached.
        if (layoutManager is GridLayoutManager)
            layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                // Header, footer and section rows take the whole row, e.g. 3 of 3 spans.
                override fun getSpanSize(position: Int): Int =
                    if (this@SectionedAdapter.isHeader(position) || this@SectionedAdapter.isFooter(position) || this@SectionedAdapter.isSectionHeader(
                            position
                        ) || this@SectionedAdapter.isSectionFooter(position)
                    ) layoutManager.spanCount
                    else this@SectionedAdapter.getSectionItem(position).run {
                        return@run this@SectionedAdapter.getItemSpan(
                            this.getSection(),
                            this.getOffset()
                        )
                    }
            })
    }

    /**
     * Bind the contents of a view holder to its element.
     *
     * @param holder ViewHolder instance.
     * @param position Position of the element.
     */
    @Suppress("DEPRECATION")
    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sectionItem = this.getSectionItem(position)

        when {
            holder.itemViewType == VIEW_TYPE_SECTION_HEADER_HOLDER -> {
                if (holder is SectionHeaderHolder) {
                    holder.setPosition(position)
                    holder.setSection(sectionItem.getSection())

                    this.bindSectionHeader(holder, sectionItem.getSection())
                }
            }
            holder.itemViewType == VIEW_TYPE_SECTION_FOOTER_HOLDER -> {
                if (holder is SectionFooterHolder) {
                    holder.setPosition(position)
                    holder.setSection(sectionItem.getSection())

                    this.bindSectionFooter(holder, sectionItem.getSection())
                }
            }
            else -> {
                // The header and footer holders also reach this branch and are skipped, since they
                // wrap fixed views.
                if (holder is ItemHolder) {
                    holder.setPosition(position)
                    holder.setSection(sectionItem.getSection())
                    holder.setOffset(sectionItem.getOffset())

                    this.bindItem(holder, sectionItem.getSection(), sectionItem.getOffset())
                }
            }
        }
    }

    /**
     * Create a view holder and inflate its layout.
     *
     * @param parent Holder's parent.
     * @param viewType View type.
     * @return A ViewHolder instance.
     */
    final override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            // This type is requested only at a position marked as header, which needs a non-null
            // header view at the last rebuild.
            VIEW_TYPE_HEADER_HOLDER -> HeaderHolder(this.getHeaderView()!!)
            VIEW_TYPE_FOOTER_HOLDER -> FooterHolder(this.getFooterView()!!)
            VIEW_TYPE_SECTION_HEADER_HOLDER -> this.createSectionHeaderViewHolder(parent)
            VIEW_TYPE_SECTION_FOOTER_HOLDER -> this.createSectionFooterViewHolder(parent)
            else -> this.createItemViewHolder(parent, viewType)
        }
    }

    /**
     * Rebuild the list of items. To be called when any section changed its size or the adapter's data set has changed.
     * This needs to be called when any amount of items in any section changed.
     */
    fun refreshItems() {
        // Both caches are reset first, because rebuildItems returns early on a filled map and
        // getItemCount returns any non-zero cache.
        this.cachedItemCount = 0
        this.sectionItems.clear()

        this.rebuildItems()

        // The notification comes last so that RecyclerView reads the rebuilt positions.
        this.notifyDataSetChanged()
    }

    /**
     * Holder for an item's data.
     *
     */
    inner class SectionItem {
        /**
         * Section is the section index, or -2 for the header and -3 for the footer. Offset is the
         * zero-based index, or -4 and -5 for section header and footer rows.
         */
        private var section = 0
        private var offset = 0

        fun getOffset() = this.offset
        fun getSection() = this.section
        fun setOffset(offset: Int) {
            this.offset = offset
        }

        fun setSection(section: Int) {
            this.section = section
        }

    }
}
