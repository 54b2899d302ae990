/*
 * Exposes native Android picker dialogs to a uni-app JavaScript page: a generic option picker of
 * up to three columns, a date-time picker, a time picker, a date picker, and an options picker
 * backed by Area. Each method reads an options object, builds a picker with the pickerview
 * builders and shows it. When the user confirms, it answers through the JS callback with the
 * selected indexes, a formatted date string or Area values. Colors, title, modal flag and return
 * formats partly live in instance fields, so a value set by one call carries into later calls that
 * do not pass it.
 */
package bass.uniplugin;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

import utils.AppUtils;
import utils.DateTime;

public class PickerModule extends UniModule {
    String TAG = PickerModule.class.getSimpleName();
    public static int REQUEST_CODE=1000;

    /**
     * Defaults used by the pickers. cancelColor is never overwritten here, while submitColor,
     * returnFormat, returnFormatTime, title and isModal are replaced from options and keep their
     * last value for later calls.
     */
    private String cancelColor = "#666666";
    private String submitColor = "#057DFF";
    private String returnFormat="yyyy-MM-dd";
    private String returnFormatTime="yyyy-MM-dd HH:mm";
    private String title="";
    private Boolean isModal=false;

    /**
     * Each field holds the most recently built picker of its kind; every call builds a new picker
     * and overwrites its field.
     */
    private OptionsPickerView pvOptions;
    private OptionsPickerView areaOptions;
    private TimePickerView datetimeOptions;
    private TimePickerView timeOptions;
    private TimePickerView dateOptions;

    /**
     * Static, so it is shared across module instances; each area call replaces it, and the
     * selection listener reads it at confirm time.
     */
    private static Area areaInst;


    /**
     * Shows a picker whose columns come from options.datas, a JSON string of up to three string
     * arrays; a null or missing entry leaves that column out. On confirm the callback gets the
     * selected index for each present column, e.g. datas [["a","b"],["x","y"]] with b and x picked
     * yields [1,0]. Any failure, including a missing datas key, invokes the callback with an error
     * string instead.
     */
    @UniJSMethod(uiThread = true)
    public void selector(JSONObject options, final UniJSCallback callback){
        try {
            if(!options.containsKey("datas")){
                throw  new Exception("缺少参数datas");
            }
            JSONArray datas = new JSONArray(options.getString("datas"));
            ArrayList<String> datas1 = null;
            ArrayList<String> datas2 = null;
            ArrayList<String> datas3 = null;

            // isNull is true both for a JSON null and for an index past the end, so datas may hold
            // fewer than three entries.
            if(!datas.isNull(0))  datas1 = AppUtils.JsonToList(datas.getJSONArray(0));
            if(!datas.isNull(1))  datas2 = AppUtils.JsonToList(datas.getJSONArray(1));
            if(!datas.isNull(2))  datas3 = AppUtils.JsonToList(datas.getJSONArray(2));
            if(options.containsKey("submitColor")) submitColor = options.getString("submitColor");
            // The local title and isModal shadow the fields, so this picker neither uses nor
            // changes values left by date or area calls.
            Boolean isModal=false;
            if(options.containsKey("isModal")) isModal = options.getBoolean("isModal");
            String title="";
            if(options.containsKey("title")) title = options.getString("title");
            pvOptions = new OptionsPickerBuilder(mUniSDKInstance.getContext(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    com.alibaba.fastjson.JSONArray arr=new com.alibaba.fastjson.JSONArray();
                    // The index list mirrors the columns built above by re-checking the same datas
                    // entries.
                    if(!datas.isNull(0)) arr.add(options1);
                    if(!datas.isNull(1)) arr.add(options2);
                    if(!datas.isNull(2)) arr.add(options3);
                    callback.invoke(arr);
                }
            })
                    .setSubmitColor(Color.parseColor(submitColor))
                    .setTitleText(title)
                    .isDialog(isModal)
                    .setCancelColor(Color.parseColor(cancelColor))
                    .build();

            // defaultValue is a JSON string of indexes, and each present level re-selects with one
            // more index, e.g. [2,1] selects (2,0,0) and then (2,1,0). The selection is applied
            // before setNPicker supplies the column data.
            if(options.containsKey("defaultValue")){
                JSONArray defaultVal = new JSONArray(options.getString("defaultValue"));
                if(!defaultVal.isNull(0))
                    pvOptions.setSelectOptions(defaultVal.getInt(0),0,0);
                if(!defaultVal.isNull(1))
                    pvOptions.setSelectOptions(defaultVal.getInt(0),defaultVal.getInt(1),0);
                if(!defaultVal.isNull(2))
                    pvOptions.setSelectOptions(defaultVal.getInt(0),defaultVal.getInt(1),defaultVal.getInt(2));
            }
            pvOptions.setNPicker(datas1, datas2, datas3);
            pvOptions.show();
        }catch (Exception e){
            Log.d(TAG,"Error："+e.getMessage());
            callback.invoke("Error："+e.getMessage());
        }

    }
    /**
     * Shows a date-time picker. defaultValue, min and max are parsed with the pattern yyyy-MM-dd
     * HH:mm, and absent ones stay null. The confirmed date is formatted with returnFormatTime and
     * sent to the callback.
     */
    @UniJSMethod(uiThread = true)
    public void datetime(JSONObject options, final UniJSCallback callback){
        // Columns follow pickerview's order: year, month, day, hour, minute, second. The default
        // shows all but seconds, MDHM drops the year, YMDH drops the minute, and any other fields
        // value keeps the default.
        boolean[] type = new boolean[]{true, true, true, true, true, false};
        if(options.containsKey("fields")){
            String fields = options.getString("fields");
            if(fields.equals("MDHM")){
                type = new boolean[]{false, true, true, true, true, false};
            }else if(fields.equals("YMDH")){
                type = new boolean[]{true, true, true, true, false, false};
            }
        }
        // title is read without a containsKey check, so an absent title yields null from fastjson.
        String title = options.getString("title");
        Boolean isModal=false;
        if(options.containsKey("isModal")) isModal = options.getBoolean("isModal");
        // Stored in the field, so this color persists for later pickers that pass none.
        if(options.containsKey("submitColor")) submitColor = options.getString("submitColor");
        Calendar defaultDate = null;
        if(options.containsKey("defaultValue"))
            defaultDate = DateTime.convertDate(options.getString("defaultValue"),"yyyy-MM-dd HH:mm");
        Calendar start = null;
        if(options.containsKey("min"))
            start = DateTime.convertDate(options.getString("min"),"yyyy-MM-dd HH:mm");
        Calendar end = null;
        if(options.containsKey("max"))
            end = DateTime.convertDate(options.getString("max"),"yyyy-MM-dd HH:mm");
        // Builds the picker with the chosen columns, range and default; only the year, month and
        // day columns get unit labels.
        datetimeOptions = new TimePickerBuilder(mUniSDKInstance.getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // returnFormat is applied only when the user confirms and is written to the field,
                // so it also becomes the format for later datetime pickers whose options lack it.
                if(options.containsKey("returnFormat"))
                    returnFormatTime=options.getString("returnFormat");
                SimpleDateFormat sdf= new SimpleDateFormat(returnFormatTime);
                String str=sdf.format(date);
                callback.invoke(str);
            }

        })
                .setType(type)
                .setSubmitColor(Color.parseColor(submitColor))
                .setCancelColor(Color.parseColor(cancelColor))
                .isDialog(isModal)
                .setTitleText(title)
                .setRangDate(start,end)
                .setDate(defaultDate)
                .setLabel("年","月","日","","","")
                .build();
        datetimeOptions.show();

    }
    /**
     * Shows an hour-minute picker. defaultValue, min and max are HH:mm strings placed on today's
     * date, e.g. "08:30" becomes today at 08:30. The callback receives the pick formatted as
     * HH:mm.
     */
    @UniJSMethod(uiThread = true)
    public void time(JSONObject options, final UniJSCallback callback){
        boolean isModal =false;
        if(options.containsKey("isModal")) isModal = options.getBoolean("isModal");
        String title="";
        if(options.containsKey("title")) title = options.getString("title");
        if(options.containsKey("submitColor")) submitColor = options.getString("submitColor");
        Calendar defaultDate = Calendar.getInstance();
        if(options.containsKey("defaultValue")){
            String defaults = options.getString("defaultValue");
            // split(":") must yield at least two parts that both parse as integers; otherwise the
            // exception propagates out of this method.
            String[] defaultArr = defaults.split(":");
            defaultDate.set(defaultDate.get(Calendar.YEAR),defaultDate.get(Calendar.MONTH),defaultDate.get(Calendar.DAY_OF_MONTH),Integer.parseInt(defaultArr[0]),Integer.parseInt(defaultArr[1]));
        }else{
            // An absent value becomes null, as in the other date pickers.
            defaultDate = null;
        }
        Calendar start = Calendar.getInstance();
        if(options.containsKey("min")){
            String str = options.getString("min");
            String[] startArr = str.split(":");
            start.set(start.get(Calendar.YEAR),start.get(Calendar.MONTH),start.get(Calendar.DAY_OF_MONTH),Integer.parseInt(startArr[0]),Integer.parseInt(startArr[1]));
        }else{
            start = null;
        }
        Calendar end = Calendar.getInstance();
        if(options.containsKey("max")){
            String str = options.getString("max");
            String[] endArr = str.split(":");
            end.set(end.get(Calendar.YEAR),end.get(Calendar.MONTH),end.get(Calendar.DAY_OF_MONTH),Integer.parseInt(endArr[0]),Integer.parseInt(endArr[1]));
        }else{
            end = null;
        }
        // Only the hour and minute columns are shown, and every unit label is left empty.
        timeOptions=new TimePickerBuilder(mUniSDKInstance.getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf= new SimpleDateFormat("HH:mm");
                String str=sdf.format(date);
                callback.invoke(str);
            }
        })
                .setType(new boolean[]{false, false, false, true, true, false})
                .isDialog(isModal)
                .setTitleText(title)
                .setDate(defaultDate)
                .setCancelColor(Color.parseColor(cancelColor))
                .setSubmitColor(Color.parseColor(submitColor))
                .setRangDate(start,end)
                .setLabel("","","","","","")
                .build();
        timeOptions.show();
    }

    /**
     * Shows a date picker whose defaultValue, min and max are yyyy-MM-dd strings; the confirmed
     * date is formatted with the returnFormat field.
     */
    @UniJSMethod(uiThread = true)
    public void date(JSONObject options, final UniJSCallback callback){
        // The default shows year, month and day; Y keeps only the year, YM keeps year and month,
        // and MD keeps month and day.
        boolean[] type = new boolean[]{true, true, true, false, false, false};
        if(options.containsKey("fields")){
            String fields = options.getString("fields");
            if(fields.equals("Y")) {
                type = new boolean[]{true, false, false, false, false, false};
            }else if(fields.equals("YM")){
                type = new boolean[]{true, true, false, false, false, false};
            }else if(fields.equals("MD")){
                type = new boolean[]{false, true, true, false, false, false};
            }
        }
        // These lines write the shared fields, so a title or modal flag given here stays in effect
        // for later date and area calls.
        if(options.containsKey("title")) title = options.getString("title");
        if(options.containsKey("submitColor")) submitColor = options.getString("submitColor");
        if(options.containsKey("isModal")) isModal = options.getBoolean("isModal");
        Calendar defaultDate = null;
        if(options.containsKey("defaultValue"))
            defaultDate = DateTime.convertDate(options.getString("defaultValue"),"yyyy-MM-dd");
        Calendar start = null;
        if(options.containsKey("min"))
            start = DateTime.convertDate(options.getString("min"),"yyyy-MM-dd");
        Calendar end = null;
        if(options.containsKey("max"))
            end = DateTime.convertDate(options.getString("max"),"yyyy-MM-dd");
        if(options.containsKey("returnFormat"))
            returnFormat=options.getString("returnFormat");
        dateOptions = new TimePickerBuilder(mUniSDKInstance.getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The field is read at confirm time, not captured when the picker is built.
                SimpleDateFormat sdf= new SimpleDateFormat(returnFormat);
                String str=sdf.format(date);
                callback.invoke(str);
            }

        })
                .setType(type)
                .setTitleText(title)
                .isDialog(isModal)
                .setDate(defaultDate)
                .setRangDate(start,end)
                .setCancelColor(Color.parseColor(cancelColor))
                .setSubmitColor(Color.parseColor(submitColor))
                .build();
        dateOptions.show();
    }

    /**
     * Builds an options picker around a new Area instance, and the callback receives the strings
     * that getVals returns for the picked indexes. Here the modal flag is read from the isDialog
     * key, not isModal. Errors invoke the callback with an error string.
     */
    @UniJSMethod(uiThread = true)
    public void area(JSONObject options, final UniJSCallback callback){
        try {
            areaInst = new Area(mUniSDKInstance.getContext());
            if(options.containsKey("defaultValue")){
                // defaultValue is a JSON array string handed to Area before the picker is built.
                JSONArray defaultVal = new JSONArray(options.getString("defaultValue"));
                areaInst.setDefaultVal(defaultVal);
            }
           if(options.containsKey("submitColor")) submitColor = options.getString("submitColor");
            if(options.containsKey("isDialog")) isModal = options.getBoolean("isDialog");
            if(options.containsKey("title")) title = options.getString("title");
            areaOptions = new OptionsPickerBuilder(mUniSDKInstance.getContext(), new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {


                    com.alibaba.fastjson.JSONArray arr=new com.alibaba.fastjson.JSONArray();
                    // Indexes are resolved through the static areaInst, and each entry of the
                    // result is added as a string via optString.
                    JSONArray keys = areaInst.getVals(options1,options2,options3);
                    for(int i=0;i<keys.length();i++){
                        arr.add(keys.optString(i));
                    }
                    callback.invoke(arr);
                }
            }).setTitleText(title)
                    .setCancelColor(Color.parseColor(cancelColor))
                    .setSubmitColor(Color.parseColor(submitColor))
                    .isDialog(isModal)
                    .isRestoreItem(true)
                    .build();
            // show() is not called in this method; the built picker is only passed to pickerShow.
            areaInst.pickerShow(areaOptions);

        }catch (Exception e){
            callback.invoke("Error："+e.getMessage());
        }
    }

}
