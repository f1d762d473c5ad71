/*
 * Checks that jsonJx concatenates "words" values of words_result in order, skipping entries
 * without one, and gives "" for null. addComma and regeWay group text in fours with commas,
 * regeWay first removing spaces, breaks and punctuation.
 */
package lbht.contract.ledgalm.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IOCRDiscernTest {
    @Test
    void joinsRecognisedWords() {
        assertEquals("合同编号123", IOCRDiscern.jsonJx("{\"words_result\":[{\"words\":\"合同编号\"},{\"x\":1},{\"words\":\"123\"}]}"));
        assertEquals("", IOCRDiscern.jsonJx(null));
    }

    @Test
    void groupsInFoursAfterDroppingSpacesAndPunctuation() {
        assertEquals("abcd,efgh,ij", IOCRDiscern.addComma("abcdefghij"));
        assertEquals("1234,5678", IOCRDiscern.addComma("12345678"));
        assertEquals("6222,0212,34", IOCRDiscern.regeWay(" 6222-0212\n34。"));
        assertEquals("", IOCRDiscern.regeWay(null));
    }
}
