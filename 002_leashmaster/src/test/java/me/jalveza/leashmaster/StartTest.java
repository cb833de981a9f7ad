/*
 * Checks what start does with config/leashmaster.json: it writes the defaults when there is no
 * file or an empty one, clamps out-of-range values and saves what is used, and leaves an
 * unparsable file untouched. It also checks that the version line goes to standard error.
 */
package me.jalveza.leashmaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** Start: config/leashmaster.json loaded, clamped and written back unless unreadable; the version logged. */
class StartTest extends ModHarness {

    private JsonObject savedConfig() throws Exception {
        return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
    }

    @Test
    void startWritesTheDefaultsAndLogsTheVersion() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured for the log check, and the finally block puts it back even if
        // start throws.
        System.setErr(new PrintStream(log, true));
        try {
            start(null);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("LeashMaster 1.0.0 initialized"), log.toString());
        JsonObject config = savedConfig();
        assertEquals(5.0, config.get("maxLeashLength").getAsDouble());
        assertEquals(20.0, config.get("teleportDistance").getAsDouble());
        assertEquals(500, config.get("leashCooldownMillis").getAsInt());
        assertTrue(config.get("playerLeashingEnabled").getAsBoolean());
    }

    @Test
    void valuesAreClampedAndTheFileHoldsWhatIsUsed() throws Exception {
        // Clamping example: maxLeashLength 50 becomes 10, teleportDistance 3 becomes 11,
        // stuckTeleportTicks 1 becomes 5 and a cooldown of -5 becomes 0. safeLeashEnabled keeps
        // its false, and keys left out are filled in, such as unbreakableLeashEnabled as true.
        start("{\"maxLeashLength\": 50, \"teleportDistance\": 3, \"stuckTeleportTicks\": 1,"
            + " \"leashCooldownMillis\": -5, \"safeLeashEnabled\": false}");
        JsonObject config = savedConfig();
        assertEquals(10.0, config.get("maxLeashLength").getAsDouble());
        assertEquals(11.0, config.get("teleportDistance").getAsDouble());
        assertEquals(5, config.get("stuckTeleportTicks").getAsInt());
        assertEquals(0, config.get("leashCooldownMillis").getAsInt());
        assertEquals(false, config.get("safeLeashEnabled").getAsBoolean());
        assertTrue(config.get("unbreakableLeashEnabled").getAsBoolean());
    }

    @Test
    void anEmptyFileGivesTheDefaultsAndABrokenOneIsLeftAsItIs() throws Exception {
        // An empty file is replaced with the defaults, while a broken one stays exactly as
        // written.
        start("");
        assertEquals(5.0, savedConfig().get("maxLeashLength").getAsDouble());
        start("{ maxLeashLength: [");
        assertEquals("{ maxLeashLength: [", Files.readString(CONFIG));
    }
}
