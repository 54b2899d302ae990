/* Stand-in for Android-PickerView (not on Maven Central): an AlertDialog on the host's activity with one
 * NumberPicker wheel per shown column or field, the builder's title and colours. */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public abstract class BasePickerView {
    public String title;
    public int submitColor, cancelColor;
    public boolean isDialog;
    protected final Context context;
    /** A slot stays null when its column or field is hidden. */
    protected final Wheel[] wheels = new Wheel[6];
    protected final LinearLayout wheelsView;

    protected BasePickerView(Context context) {
        this.context = context;
        wheelsView = new LinearLayout(context);
    }

    protected Wheel addWheel(int index) {
        wheels[index] = new Wheel(index);
        wheelsView.addView(wheels[index]);
        return wheels[index];
    }

    protected void onTurn(int index) {
    }

    protected abstract void addWheels();

    protected abstract void confirm();

    public void show() {
        addWheels();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(wheelsView)
                .setPositiveButton("确定", (d, which) -> confirm())
                .setNegativeButton("取消", null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(submitColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cancelColor);
        // A non-dialog picker is still a dialog here, only moved to the bottom; the library lays
        // it over the activity's view.
        if (!isDialog) dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /** A wheel; its setValue stands for the user's hand turning it. */
    protected class Wheel extends NumberPicker {
        private final int index;

        Wheel(int index) {
            super(context);
            this.index = index;
        }

        @Override
        public void setValue(int value) {
            super.setValue(value);
            onTurn(index);
        }

        /** Not a turn. */
        void setItems(List<String> items, int position) {
            setDisplayedValues(null);
            setMinValue(0);
            setMaxValue(items.size() - 1);
            setDisplayedValues(items.toArray(new String[0]));
            super.setValue(position);
        }
    }
}
