/*
 * Checks the Bass-Picker module's selector, datetime, time, date and area methods through UniHost.
 * In each call, the pick array sets the shown dialog's wheels by position before the positive
 * button is pressed. The host keeps one module, and its printed list accumulates, so tests that
 * call twice compare both callbacks in order.
 */
package bass.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;

import host.UniHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PickerModuleTest {
    private final UniHost host = new UniHost();

    /**
     * Returns the host's shared printed list, which includes the output of any earlier call.
     */
    private List<String> call(String method, String options, String pick) throws Exception {
        host.call(JSON.parseObject("{module:'Bass-Picker',method:'" + method + "',options:" + options + ",pick:" + pick + "}"));
        return host.printed;
    }

    @Test
    public void selectorGivesOneIndexPerPresentColumnFromTheDefaultOrTheTurn() throws Exception {
        // With no pick, the wheels stay at defaultValue, and the callback reports [2,1].
        call("selector", "{datas:[['a','b','c'],['x','y']],defaultValue:[2,1]}", "[]");
        // The null column is skipped, so the two remaining wheels take the pick [1,2].
        assertEquals(List.of("callback: [2,1]", "callback: [1,2]"),
                call("selector", "{datas:[['a','b'],null,['x','y','z']]}", "[1,2]"));
    }

    @Test
    public void selectorWithoutDatasShowsNothingAndLogsAndReportsTheError() throws Exception {
        assertEquals(List.of("callback: \"Error：缺少参数datas\""), call("selector", "{title:'t'}", "[]"));
        // When datas is missing, no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Error：缺少参数datas", ShadowLog.getLogsForTag("PickerModule").get(0).msg);
    }

    @Test
    public void datetimeGivesTheTurnedFieldsInReturnFormat() throws Exception {
        assertEquals(List.of("callback: \"2025/06/21 09\""), call("datetime",
                "{fields:'YMDH',min:'2024-01-10 08:00',max:'2026-06-01 12:00',returnFormat:'yyyy/MM/dd HH'}", "[1,5,20,9]"));
    }

    @Test
    public void timeKeepsTheChoiceInsideMinAndMax() throws Exception {
        // The pick of 21:05 lies past the max, so the result is clamped to 18:00.
        assertEquals(List.of("callback: \"18:00\""), call("time", "{min:'08:30',max:'18:00',defaultValue:'10:20'}", "[21,5]"));
    }

    @Test
    public void dateGivesTheDefaultInReturnFormat() throws Exception {
        assertEquals(List.of("callback: \"2023-07\""), call("date", "{fields:'YM',returnFormat:'yyyy-MM',defaultValue:'2023-07-15'}", "[]"));
    }

    @Test
    public void areaGivesTheDefaultNamesAndAfterTurningTheProvinceItsFirstCityAndDistrict() throws Exception {
        call("area", "{defaultValue:['广东省','深圳市','南山区']}", "[]");
        // Turning only the first wheel to index 2 resets city and district to that province's
        // first entries.
        assertEquals(List.of("callback: [\"广东省\",\"深圳市\",\"南山区\"]", "callback: [\"浙江省\",\"杭州市\",\"上城区\"]"),
                call("area", "{defaultValue:['广东省','深圳市','南山区']}", "[2]"));
    }
}
