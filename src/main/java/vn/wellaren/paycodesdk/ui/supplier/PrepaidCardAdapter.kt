/*
 * Lists prepaid card price options and lets the user select one. A click stores the row's
 * position, fires onItemClick and rebinds every row so the selected row shows white text. The code
 * type, set at construction or through updateItems, decides whether rows show a package name
 * worded as days or months. Rows with no stock are disabled and labelled out of stock.
 * getSelectedItem reads the stored position back against the current list.
 */
package vn.wellaren.paycodesdk.ui.supplier

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.core.widget.ColorTextUtils
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paycodesdk.R
import vn.wellaren.paycodesdk.base.BaseListAdapter
import vn.wellaren.paycodesdk.base.ItemViewHolder
import vn.wellaren.paycodesdk.common.util.CurrencyUtils
import vn.wellaren.paycodesdk.common.util.StateDrawables
import vn.wellaren.paycodesdk.data.model.CardPriceItem
import vn.wellaren.paycodesdk.data.type.CodeType

internal class PrepaidCardAdapter private constructor(list: MutableList<CardPriceItem>, private var codeType: CodeType) :
    BaseListAdapter<CardPriceItem>(list) {
    constructor(list: MutableList<CardPriceItem>) : this(list, CodeType.TYPE_DEFAULT)

    /**
     * -1 means nothing is selected; otherwise this is the position stored when a row was clicked,
     * and it only makes sense for the list it came from.
     */
    private var selectedIndex = -1
    override val layoutId get() = R.layout.pc_item_prepaid_card

    var onItemClick: (() -> Unit)? = null


    fun updateItems(newList: List<CardPriceItem>, type: CodeType) {
        // Cleared before the list is swapped so a position from the old list cannot pick an item
        // in the new one.
        selectedIndex = -1
        codeType = type
        setItems(newList)
    }

    override fun initHolder(holder: ItemViewHolder<CardPriceItem>) {
        holder.itemView.setOnClickListener {
            // Reads the position that bindItem stored on the holder, so it matches the row's
            // latest bind even though this listener is set once and reused across rebinds.
            selectedIndex = holder.position
            onItemClick?.invoke()
            // A full rebind is needed because the previously selected row must also redraw with
            // unselected colors.
            notifyDataSetChanged()
        }

        val bgNormalColor = ContextCompat.getColor(holder.itemView.context, R.color.py_colorWhite)
        val pressColor = ColorTextUtils.getThemeHighlightColor(holder.itemView.context)
        val disableColor = ContextCompat.getColor(holder.itemView.context, R.color.py_colorDisabled)
        // The selector is built once per holder from the normal, theme highlight and disabled
        // colors; bindItem then only sets the row's enabled flag and the container's selected
        // flag.
        holder.itemView.findViewById<LinearLayout>(R.id.container)
            .setBackgroundDrawable(
                StateDrawables.createSelector(
                    bgNormalColor,
                    pressColor,
                    disableColor
                )
            )
    }

    @SuppressLint("StringFormatInvalid")
    override fun bindItem(holder: ItemViewHolder<CardPriceItem>, item: CardPriceItem, position: Int) {
        holder.item = item
        holder.position = position
        holder.itemView.apply {
            // Only the day and month types fill the package name, passing item.package into the
            // matching format string; other types leave the text untouched.
            when (codeType) {
                CodeType.TYPE_DAYS -> {
                    findViewById<WellarenTextView>(R.id.tv_package_name).text =
                        context.getString(R.string.var_package_days, item.`package`)
                }
                CodeType.TYPE_MONTHS -> {
                    findViewById<WellarenTextView>(R.id.tv_package_name).text =
                        context.getString(R.string.var_package_months, item.`package`)
                }
                else -> Unit
            }

            // Price is shown without the currency symbol
            findViewById<WellarenTextView>(R.id.tv_price).text =
                CurrencyUtils.format((item.price ?: "0.0").toDouble()).replace("đ", "").trim()

            // A null or zero quantity disables the row; for example, quantity 0 gives false, which
            // switches the label below to out of stock.
            isEnabled = (item.quantity ?: 0) > 0

            if (isEnabled) {
                findViewById<WellarenTextView>(R.id.tv_discounted).text =
                    context.getString(
                        R.string.var_discounted_price,
                        CurrencyUtils.format(item.discountedPrice ?: 0.0)
                    )
            } else {
                findViewById<WellarenTextView>(R.id.tv_discounted).setText(R.string.text_out_of_stock)
            }

            // TYPE_DEFAULT hides the package name and divider; every other type shows them.
            when (codeType) {
                CodeType.TYPE_DEFAULT -> {
                    findViewById<WellarenTextView>(R.id.tv_package_name).gone()
                    findViewById<View>(R.id.divider).gone()
                }
                else -> {
                    findViewById<WellarenTextView>(R.id.tv_package_name).visible()
                    findViewById<View>(R.id.divider).visible()
                }
            }

            // Colors are set in both branches because a recycled view keeps whatever colors its
            // previous bind gave it.
            val isSelected = selectedIndex == position
            findViewById<LinearLayout>(R.id.container).isSelected = isSelected
            if (isSelected) {
                val whiteColor = ContextCompat.getColor(holder.itemView.context, R.color.py_colorWhite)
                findViewById<WellarenTextView>(R.id.tv_package_name).setTextColor(whiteColor)
                findViewById<WellarenTextView>(R.id.tv_price).setTextColor(whiteColor)
                findViewById<WellarenTextView>(R.id.tv_discounted).setTextColor(whiteColor)
            } else {
                val blackColor = ContextCompat.getColor(holder.itemView.context, R.color.py_colorBlack)
                val lightColor = ContextCompat.getColor(holder.itemView.context, R.color.py_colorLight)
                findViewById<WellarenTextView>(R.id.tv_package_name).setTextColor(lightColor)
                findViewById<WellarenTextView>(R.id.tv_price).setTextColor(blackColor)
                findViewById<WellarenTextView>(R.id.tv_discounted).setTextColor(lightColor)
            }
        }
    }

    fun getSelectedItem(): CardPriceItem? {
        // Returns null when nothing is selected; otherwise it looks up the stored position in the
        // current list.
        if (selectedIndex == -1) return null
        return getItem(selectedIndex)
    }
}
