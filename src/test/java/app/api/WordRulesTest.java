package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.infrastructure.webaccessibility.WebAccessibilityWordRuleData;

import org.junit.Test;

public class WordRulesTest {

    @Test
    public void aDomainWithNoKeywordsStaysDomainOnlyAndKeywordsAreMergedInOrder() {
        List<WebAccessibilityWordRule> merged = WordRulesKt.mergeRules(Arrays.asList(
                new WebAccessibilityWordRule(" ..B.com. ", Collections.<String>emptyList()),
                new WebAccessibilityWordRule("a.com", Arrays.asList("x", " y ")),
                new WebAccessibilityWordRule("b.com", Collections.singletonList("q")),
                new WebAccessibilityWordRule("a.com", Arrays.asList("y", "X"))));

        assertEquals(Arrays.asList(
                new WebAccessibilityWordRule("b.com", Collections.<String>emptyList()),
                new WebAccessibilityWordRule("a.com", Arrays.asList("x", "y", "X"))), merged);
    }

    @Test
    public void oneKeywordThatIsNoRegexRejectsTheWholeRulesFile() {
        assertNull(WordRulesKt.toRuleData(Arrays.asList(
                new WebAccessibilityWordRuleData("a.com", Collections.singletonList("ok")),
                new WebAccessibilityWordRuleData("b.com", Collections.singletonList("(unclosed")))));
    }
}
