package com.youdao.dict.docker;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The result parser reads an "ec" answer through YJson into DictECModel and writes its senses out. */
@RunWith(RobolectricTestRunner.class)
public class DictResultParserTest {

    @Test
    public void englishAnswerGivesItsPartsOfSpeechAndMeanings() throws Exception {
        JSONObject answer = new JSONObject("{\"ec\":{\"word\":{\"return-phrase\":\"apple\","
                + "\"trs\":[{\"pos\":\"n.\",\"tran\":\"苹果\"},{\"pos\":\"adj.\",\"tran\":\"苹果色的\"}]}}}");
        assertEquals("n.苹果;adj.苹果色的;", DictResultParser.parseNewEnglishDefinition(answer, ";"));
    }
}
