/* Stand-in for Android-PickerView (not on Maven Central): up to three option wheels, independent (setNPicker)
 * or linked (setPicker: each wheel lists the children of the item chosen on the wheel before it). */
package com.bigkoo.pickerview.view;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView extends BasePickerView {
    public boolean restoreItem;
    private final OnOptionsSelectListener listener;
    private final List<?>[] data = new List<?>[3];
    private final int[] selected = new int[3];
    private boolean linked;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Applied when the wheels are shown, so also when made before the data comes. */
    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
    }

    public void setNPicker(List<?> options1, List<?> options2, List<?> options3) {
        data[0] = options1;
        data[1] = options2;
        data[2] = options3;
        linked = false;
    }

    public void setPicker(List<?> options1, List<?> options2, List<?> options3) {
        setNPicker(options1, options2, options3);
        linked = true;
    }

    /** When linked: the children of the items chosen above. */
    private List<?> items(int level) {
        List<?> items = data[level];
        for (int above = 0; linked && above < level; above++) items = (List<?>) items.get(selected[above]);
        return items;
    }

    private void refresh(int level) {
        List<String> names = new ArrayList<>();
        // Items show only by String.valueOf; the library asks an IPickerViewData item for its
        // getPickerViewText.
        for (Object item : items(level)) names.add(String.valueOf(item));
        selected[level] = Math.max(0, Math.min(selected[level], names.size() - 1));
        wheels[level].setItems(names, selected[level]);
    }

    @Override
    protected void addWheels() {
        for (int level = 0; level < 3; level++) {
            if (data[level] != null) {
                addWheel(level);
                refresh(level);
            }
        }
    }

    @Override
    protected void onTurn(int level) {
        selected[level] = wheels[level].getValue();
        for (int below = level + 1; linked && below < 3; below++) {
            if (restoreItem) selected[below] = 0;
            refresh(below);
        }
    }

    @Override
    protected void confirm() {
        listener.onOptionsSelect(selected[0], selected[1], selected[2], wheelsView);
    }
}
