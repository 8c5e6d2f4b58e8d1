/*
 * Runs the fin and tail weapons of a dancing-system frigate through the combat engine and reads
 * back their sprite centres and angles. Each test gets a fresh combat with a player frigate
 * carrying two pods, six fins and a fox tail. An enemy frigate 600 units away is set as its
 * target, so its system can be activated. fromFacing measures each weapon's angle from the ship's
 * facing, so the checked angles are relative to the hull rather than the world.
 */
package data.scripts.weapons;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipCommand;

import data.shipsystems.scripts.SF_DancingStats;

import org.junit.Before;
import org.junit.Test;
import org.lazywizard.lazylib.MathUtils;

import standin.Ship;
import standin.Sprite;

import static example.SFSExample.FRAME;
import static example.SFSExample.combat;
import static example.SFSExample.engine;
import static example.SFSExample.load;
import static example.SFSExample.player;
import static example.SFSExample.run;
import static example.SFSExample.settings;
import static example.SFSExample.ship;
import static example.SFSExample.system;
import static example.SFSExample.weapon;
import static org.junit.Assert.assertEquals;

/** The fin and tail animations, run by the game as the effect plugins of their weapons. */
public class WeaponAnimationsTest {
    private Ship ship;

    @Before
    public void finnedShip() throws Exception {
        if (settings == null) load();
        combat();
        ship = player(HullSize.FRIGATE, system("SF_dancing", SF_DancingStats.class, 0.5f, 1f, 0.5f, 3),
                "SF_POD_LEFT", "SF_dacaing_pod", "SF_POD_RIGHT", "SF_dacaing_pod", "SF_DE_RSHeadLeft", "SF_fin", "SF_DE_RSHeadRight", "SF_fin", "SF_DE_RSMidLeft", "SF_fin",
                "SF_DE_RSMidRight", "SF_fin", "SF_DE_RSTailLeft", "SF_fin", "SF_DE_RSTailRight", "SF_fin",
                "TAIL", "SF_foxtail");
        ship.setShipTarget(ship(HullSize.FRIGATE, 1, 600f, 0f, null));
    }

    private float fromFacing(String slotId) {
        // getShortestRotation gives a signed angle between -180 and 180, so the left and right
        // tails read with opposite signs.
        return MathUtils.getShortestRotation(ship.getFacing(), weapon(ship, slotId).getCurrAngle());
    }

    @Test
    public void finsOpenWhileTheSystemIsOnAndTailsFollowTheDrift() {
        ship.getVelocity().set(80f, 0f);
        // Half a second lets the fins settle closed and the tails turn to the drift before
        // anything is read.
        run(0.5f);
        Sprite head = (Sprite) weapon(ship, "SF_DE_RSHeadLeft").getSprite();
        Sprite mid = (Sprite) weapon(ship, "SF_DE_RSMidLeft").getSprite();
        // These are the centres of the closed fins; once the system is on, they move.
        assertEquals(16f, head.getCenterX(), 0.01f);
        assertEquals(16f, mid.getCenterY(), 0.01f);
        // While the ship drifts along x, the two tail fins splay 30° to either side of the facing.
        assertEquals(30f, fromFacing("SF_DE_RSTailLeft"), 0.01f);
        assertEquals(-30f, fromFacing("SF_DE_RSTailRight"), 0.01f);

        ship.getSystem().activate();
        // The system gets 1.5 seconds to bring the fins to the fully open centres checked below.
        run(1.5f);
        assertEquals(21f, head.getCenterX(), 0.01f);
        assertEquals(10f, head.getCenterY(), 0.01f);
        assertEquals(36f, mid.getCenterX(), 0.01f);
        assertEquals(-5f, mid.getCenterY(), 0.01f);

        ship.getVelocity().set(0f, 80f);
        run(0.1f);
        // With the drift turned to y, both tail fins return to the facing.
        assertEquals(0f, fromFacing("SF_DE_RSTailLeft"), 0.01f);
        assertEquals(0f, fromFacing("SF_DE_RSTailRight"), 0.01f);
    }

    @Test
    public void theFoxTailSwingsAgainstTheTurnAtFiveDegreesASecond() {
        for (int i = 0; i < 120; i++) {
            // The command is given before every frame, so the turn is held for the whole span.
            ship.giveCommand(ShipCommand.TURN_LEFT, null, 0);
            engine.advance(FRAME);
        }
        assertEquals(-10f, fromFacing("TAIL"), 0.1f);
        for (int i = 0; i < 240; i++) {
            ship.giveCommand(ShipCommand.STRAFE_RIGHT, null, 0);
            engine.advance(FRAME);
        }
        // 240 frames, twice the 120 of the turn, carry the tail 20° from -10° to +10°, the same
        // rate of swing.
        assertEquals(10f, fromFacing("TAIL"), 0.1f);
    }
}
