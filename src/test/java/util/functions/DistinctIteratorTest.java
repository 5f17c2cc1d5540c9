package util.functions;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DistinctIteratorTest {

    @Test
    public void elementsWithAKeyAlreadySeenAreSkipped() {
        DistinctIterator<String, Integer> words = new DistinctIterator<>(Arrays.asList("a", "bb", "c", "dd", "eee").iterator(), String::length);
        List<String> kept = new ArrayList<>();
        words.forEachRemaining(kept::add);
        assertEquals(Arrays.asList("a", "bb", "eee"), kept);
    }
}
