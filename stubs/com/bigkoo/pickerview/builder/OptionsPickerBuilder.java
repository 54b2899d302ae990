/* Stand-in for Android-PickerView (not on Maven Central): sets up an OptionsPickerView. */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final OptionsPickerView view;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        view = new OptionsPickerView(context, listener);
    }

    public OptionsPickerBuilder setTitleText(String text) { view.title = text; return this; }
    public OptionsPickerBuilder setSubmitColor(int color) { view.submitColor = color; return this; }
    public OptionsPickerBuilder setCancelColor(int color) { view.cancelColor = color; return this; }
    public OptionsPickerBuilder isDialog(boolean dialog) { view.isDialog = dialog; return this; }
    public OptionsPickerBuilder isRestoreItem(boolean restore) { view.restoreItem = restore; return this; }
    /**
     * Returns one shared view on each call, unlike Android-PickerView, which builds a new view per
     * call.
     */
    public OptionsPickerView build() { return view; }
}
