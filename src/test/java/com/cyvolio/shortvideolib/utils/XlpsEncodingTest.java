package com.cyvolio.shortvideolib.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Request parameters are percent-encoded like JavaScript does; ids are hex. */
@RunWith(RobolectricTestRunner.class)
public class XlpsEncodingTest {

    @Test
    public void encodeURIComponentEscapesAllButUnreservedCharacters() {
        assertEquals("a%20b%26c%2F%C3%A9-_.!~*'()", XlpsUriUtil.encodeURIComponent("a b&c/é-_.!~*'()"));
        assertEquals("a%D6%D0", XlpsUriUtil.encodeURIComponent("a中", "GBK"));
        assertNull(XlpsUriUtil.encodeURIComponent("x y", "no-such-charset"));
    }

    @Test
    public void encodeURIKeepsTheUriDelimiters() {
        assertEquals("http://h/p?q=a%20b&r=%E4%B8%AD#f", XlpsUriUtil.encodeURI("http://h/p?q=a b&r=中#f"));
    }

    @Test
    public void decodingTurnsEscapesBack() {
        assertEquals("a b&c/é", XlpsUriUtil.decodeURLEncoding("a%20b%26c%2F%C3%A9"));
        assertEquals("100%", XlpsUriUtil.decodeURLEncoding("100%"));
        assertEquals("a%2Fb c", XlpsUriUtil.decodeURI("a%2Fb%20c", "UTF-8"));
    }

    @Test
    public void hexRoundTripAndBadHex() {
        byte[] bytes = {0, 1, (byte) 0xAB, (byte) 0xFF};
        String hex = XlpsBase64Util.encodeToHexString(bytes);
        assertEquals("0001abff", hex);
        assertArrayEquals(bytes, XlpsBase64Util.decodeHex("0001ABFF"));
        assertNull(XlpsBase64Util.decodeHex("0g"));
        assertEquals("", XlpsBase64Util.decodeHexToString("abc", "UTF-8"));
    }
}
