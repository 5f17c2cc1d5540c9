package jp.co.fenrovex.android.cnml.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CNMLJCmnXmlParserTest {

    @Test
    public void getValueGivesTheDefaultForAnAttributeThatIsNotThere() {
        CNMLJCmnXmlParser parser = new CNMLJCmnXmlParser("<job id=\"7\"/>");

        assertEquals("7", parser.getValue("/job/@id", "none"));
        assertEquals("none", parser.getValue("/job/@name", "none"));
    }
}
