/*
 * Tests EventConfig's JSON round trip: the constructor reads fields from a JSONObject, toJson
 * writes them back, and copy gives a config that keeps filter but writes an empty screenshot and
 * no source. A second test removes one key and checks which fields were still read.
 */
package com.growingio.android.sdk.models;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lantatec.android.ishare.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class EventConfigTest {
    /**
     * The status value "archived" is expected to set the archived field to true.
     */
    static final String JSON = "{\"id\":\"e1\",\"name\":\"buy\",\"eventType\":\"clck\",\"platform\":\"Android\","
            + "\"source\":\"circle\",\"attrs\":{\"a\":1},\"filter\":{\"path\":\"/Main\"},"
            + "\"screenshot\":{\"x\":2},\"status\":\"archived\"}";

    @Test
    public void readsCopiesAndWritesItsJson() throws Exception {
        EventConfig config = new EventConfig(new JSONObject(JSON));
        assertTrue(config.archived);

        JSONObject out = config.toJson();
        assertEquals("e1", out.getString("id"));
        assertEquals("buy", out.getString("name"));
        assertEquals("clck", out.getString("eventType"));
        assertEquals("Android", out.getString("platform"));
        assertEquals("circle", out.getString("source"));
        assertEquals(1, out.getJSONObject("attrs").getInt("a"));
        assertEquals("/Main", out.getJSONObject("filter").getString("path"));
        assertEquals(2, out.getJSONObject("screenshot").getInt("x"));

        JSONObject copied = config.copy().toJson();
        assertEquals("/Main", copied.getJSONObject("filter").getString("path"));
        // The copy keeps filter, but its screenshot is an empty object and source is missing.
        assertEquals(0, copied.getJSONObject("screenshot").length());
        assertFalse(copied.has("source"));
    }

    @Test
    public void missingKeyKeepsFieldsReadBeforeIt() throws Exception {
        JSONObject json = new JSONObject(JSON);
        // Without platform, eventType, which is read earlier, is kept, while platform, attrs and
        // archived stay at their defaults.
        json.remove("platform");
        EventConfig config = new EventConfig(json);
        assertEquals("clck", config.eventType);
        assertNull(config.platform);
        assertNull(config.attrs);
        assertFalse(config.archived);
    }
}
