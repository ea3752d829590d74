package cn.sybedor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.sybedor.android.sdk.model.SybedorFile;
import cn.sybedor.android.sdk.model.TokenArray;
import cn.sybedor.android.sdk.model.VersionInfo;
import cn.sybedor.android.sdk.model.kcloud.SimpleContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KscDataParserTest {

    @Test
    public void parsesAFolderListingWithItsChildren() {
        SybedorFile folder = SybedorFile.PARSER.parse("{\"path\":\"/a\",\"type\":\"folder\","
                + "\"files\":[{\"path\":\"/a/b.jpg\",\"size\":12,\"sha1\":\"x\",\"modify_time\":1700000000}]}");
        assertTrue(folder.isDirectory());
        assertEquals("a", folder.name);
        SybedorFile child = folder.getChildren().get(0);
        assertTrue(child.isFile());
        assertEquals(12L, child.size);
        assertEquals(1700000000000L, child.modify_time.getTime());
        assertNull(child.getChildren());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void parsesTheModelsOfTheFirstCommit() {
        TokenArray tokens = ((cn.sybedor.android.sdk.model.KscDataParser<TokenArray>) TokenArray.PARSER)
                .parse("{\"tokens\":[{\"oauth_token\":\"t1\"},{\"oauth_token\":\"t2\"}]}");
        assertEquals("t2", tokens.getList().get(1));
        VersionInfo none = ((cn.sybedor.android.sdk.model.KscDataParser<VersionInfo>) VersionInfo.PARSER)
                .parse("{\"upgradeSign\":0}");
        assertEquals(0, none.getVersionCode());
        SimpleContacts contacts = SimpleContacts.createFromJson(
                "{\"lastest_version\":7,\"simpleContacts\":[]}");
        assertEquals("7", contacts.lastest_version);
        assertTrue(contacts.simpleContacts.isEmpty());
    }

    @Test
    public void malformedOrIncompleteRepliesAreRefused() {
        try {
            SybedorFile.PARSER.parse("{\"path\":");
            fail();
        } catch (IllegalArgumentException expected) {
            // malformed JSON
        }
        try {
            SybedorFile.PARSER.parse("{\"name\":\"x\"}");
            fail();
        } catch (IllegalArgumentException expected) {
            assertFalse(expected.getMessage().isEmpty());
        }
    }
}
