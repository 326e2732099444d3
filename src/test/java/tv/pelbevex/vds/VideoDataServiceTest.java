package tv.pelbevex.vds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class VideoDataServiceTest {

    @Test
    public void startAddPlayStopRemove() {
        VideoDataService vds = VideoDataService.getInstance();
        assertTrue(vds.start("dev", "uuid", "key", "channel", "HD", "http://cdn", "http://dyn"));
        // Seeded so the check shows getVersion wrote into the buffer.
        StringBuffer version = new StringBuffer("old");
        assertEquals(0, vds.getVersion(version));
        assertTrue(version.length() > 0 && !version.toString().equals("old"));

        // the player's call: key first, play url second
        StringBuffer content = new StringBuffer();
        // addProgram fills content, which startPlay and stopPlay then take as the program's
        // handle.
        assertEquals(0, vds.addProgram("key", "http://127.0.0.1/live.m3u8", VideoDataService.PROGRAM_TYPE_LIVE, content));
        LinkedHashMap<String, String> definitions = new LinkedHashMap<>();
        assertEquals(0, vds.startPlay(content.toString(), definitions));
        // The definition key holds a '*'; its value is the play URL unchanged.
        String key = definitions.keySet().iterator().next();
        assertTrue(key.contains("*"));
        assertEquals("http://127.0.0.1/live.m3u8", definitions.get(key));

        assertEquals(0, vds.stopPlay(content.toString()));
        assertEquals(0, vds.removeProgram());
        assertTrue(vds.stop());
    }
}
