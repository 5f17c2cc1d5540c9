package app.renneria.cpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PkceGeneratorTest {

    @Test
    public void theChallengeIsTheUrlSafeSha256OfTheVerifier() throws Exception {
        PkceGenerator.INSTANCE.generateCodeVerifier();
        String verifier = PkceGenerator.INSTANCE.getCodeVerifier();
        String challenge = PkceGenerator.INSTANCE.getCodeChallenge();

        assertEquals(43, verifier.length());
        assertEquals(32, PkceGenerator.INSTANCE.getNonce().length());
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(verifier.getBytes(StandardCharsets.US_ASCII));
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(digest), challenge);

        PkceGenerator.INSTANCE.generateCodeVerifier();
        assertNotEquals(verifier, PkceGenerator.INSTANCE.getCodeVerifier());
    }
}
