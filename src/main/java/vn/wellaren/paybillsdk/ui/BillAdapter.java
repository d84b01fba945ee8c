/*
 * Shows bills in a RecyclerView, with a radio button on each row when viewMode is 4 and a checkbox
 * otherwise. A SparseBooleanArray keyed by row position records which rows are checked. setBills
 * replaces the list and creates a fresh state array. The check methods write that array, and most
 * of them call notifyDataSetChanged so that bind redraws each row's control from it. Row clicks go
 * to the listener with the row's checkbox and its current adapter position. onCheckedChanged
 * writes a toggle back using the position that bind stores in the checkbox tag.
 */
package vn.wellaren.paybillsdk.ui;

import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import vn.wellaren.paybillsdk.R;
import vn.wellaren.paybillsdk.data.model.Bill;
import vn.wellaren.paybillsdk.util.CurrencyUtils;

public class BillAdapter extends RecyclerView.Adapter<BillAdapter.BillViewHolder> implements CompoundButton.OnCheckedChangeListener {

    public interface OnItemClickListener {
        void onItemClicked(AppCompatCheckBox checkbox, int index);
    }

    /**
     * The list object is never replaced, only cleared and refilled, so positions index both this
     * list and checkedStates.
     */
    private final List<Bill> bills = new ArrayList<>();

    private final OnItemClickListener listener;

    private final int viewMode;

    /**
     * A missing position reads as unchecked. The array is null until setBills runs, so
     * setItemChecked needs setBills to run first.
     */
    private SparseBooleanArray checkedStates;

    public BillAdapter(int viewMode, OnItemClickListener listener) {
        this.viewMode = viewMode;
        this.listener = listener;
    }

    /**
     * Walks positions in order, so it returns the same bills as getCheckedBills, but in an
     * ArrayList.
     */
    public List<Bill> getSelectedBills() {
        List<Bill> selected = new ArrayList<>();
        int size = bills.size();
        for (int i = 0; i < size; i++) {
            if (checkedStates.get(i, false)) {
                selected.add(bills.get(i));
            }
        }
        return selected;
    }

    public Bill getBill(int index) {
        return this.bills.get(index);
    }

    public void setItemCheckedAndNotify(int index, Boolean isChecked) {
        setItemChecked(index, isChecked);
        notifyDataSetChanged();
    }

    /**
     * Writes the state without redrawing, so callers can batch several writes and notify once.
     */
    public void setItemChecked(int index, boolean check) {
        checkedStates.put(index, check);
    }

    public void setAllChecked(Boolean isChecked) {
        for (int i = 0; i < getItemCount(); i++)
            setItemChecked(i, isChecked);

        notifyDataSetChanged();
    }

    /**
     * Checks every row before pos, and pos itself when isChecked is true, then unchecks the rest.
     * For pos 2, true checks rows 0 to 2, and false checks only rows 0 and 1.
     */
    public void setCheckedUpTo(Boolean isChecked, int pos) {
        int hrPos = isChecked ? pos + 1 : pos; // pos in human readable (start: 1)
        for (int i = 0; i < hrPos; i++)
            setItemChecked(i, true);
        for (int i = hrPos; i < getItemCount(); i++)
            setItemChecked(i, false);

        notifyDataSetChanged();
    }

    public void setBills(List<Bill> bills) {
        // The new array drops every earlier check. The size argument is only an initial capacity.
        this.checkedStates = new SparseBooleanArray(bills.size());
        if (viewMode == 4) {
            // This runs before the list is replaced, so it loops over the old row count on the new
            // array and then checks position 0, even if the new list is empty.
            selectOnly(0); // always auto-select first bill in radio mode
        }
        this.bills.clear();
        this.bills.addAll(bills);
        notifyDataSetChanged(); // can improve performance by using caching diff results
    }

    @Override
    public void onBindViewHolder(BillViewHolder holder, int position) {
        holder.bind(bills.get(position), position, checkedStates);
    }

    public List<Bill> getCheckedBills() {
        List<Bill> checked = new LinkedList<>();
        for (int i = 0; i < getItemCount(); i++)
            if (isChecked(i))
                checked.add(getBill(i));
        return checked;
    }

    public boolean isChecked(int index) {
        return this.checkedStates.get(index, false);
    }

    /**
     * Clears every row before checking index, so at most one row in the list stays checked. An
     * index outside the list is stored but never drawn.
     */
    public void selectOnly(int index) {
        for (int i = 0; i < getItemCount(); i++)
            setItemChecked(i, false);
        setItemChecked(index, true);
        notifyDataSetChanged();
    }

    /**
     * Returns false for an empty list.
     */
    public boolean hasAnyChecked() {
        for (int i = 0; i < getItemCount(); i++)
            if (isChecked(i))
                return true;
        return false;
    }

    /**
     * Returns true for an empty list, since no row fails the check.
     */
    public boolean isAllChecked() {
        for (int i = 0; i < getItemCount(); i++)
            if (!isChecked(i))
                return false;
        return true;
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The tag is the row position that bind stores on the checkbox.
        this.checkedStates.put((Integer) compoundButton.getTag(), isChecked);
    }

    @Override
    public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the row itself while still using the parent's
        // layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.paybill_item_bill, parent, false);
        return new BillViewHolder(v, viewMode, listener);
    }

    static class BillViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView periodText, monthDescText, moneyText;
        private final AppCompatCheckBox checkBox;
        private final AppCompatRadioButton radioButton;
        private final int layoutMode;

        BillViewHolder(View itemView, int layoutMode, OnItemClickListener listener) {
            super(itemView);
            this.layoutMode = layoutMode;
            periodText = itemView.findViewById(R.id.text_period);
            monthDescText = itemView.findViewById(R.id.tv_month_desc);
            moneyText = itemView.findViewById(R.id.text_money);
            checkBox = itemView.findViewById(R.id.checkbox);
            radioButton = itemView.findViewById(R.id.radiobutton);
            // Reads the position at click time rather than at bind time, so it follows later
            // moves. The checkbox is passed even in radio mode.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(checkBox, getAdapterPosition());
                    }
                }
            });
        }

        void bind(Bill bill, int index, SparseBooleanArray checkedStates) {
            String month = bill.getMonth();
            // When the month is empty the text is left unset, so the view keeps whatever it held
            // before.
            if (!TextUtils.isEmpty(month)) {
                periodText.setText(month);
            }

            // GONE makes the view take no space when there is no description.
            if (!TextUtils.isEmpty(bill.getMonthDescription())) {
                monthDescText.setVisibility(View.VISIBLE);
                monthDescText.setText(bill.getMonthDescription());
            } else
                monthDescText.setVisibility(View.GONE);

            moneyText.setText(CurrencyUtils.format(bill.getMoneyAmount()));
            // radio-button mode
            if (layoutMode == 4) {
                radioButton.setVisibility(View.VISIBLE);
                radioButton.setChecked(checkedStates.get(index, false));
            } else {
                // Only the control for this mode is made visible here; the other keeps its layout
                // default.
                checkBox.setTag(index);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(checkedStates.get(index, false));
            }
        }
    }
}
