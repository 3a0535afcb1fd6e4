/*
 * Drives ConfigurationSpace through its key listener and its setters, then advances the flight
 * with update(seconds) and checks position, climb, turn rate and heading.
 */
package us.quadenia.visualizer.rnm;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class ConfigurationSpaceTest
{
    static void press(ConfigurationSpaceKeyListener listener, int key, int times)
    {
        for (int i = 0; i < times; i++)
            listener.keyPressed(new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    void keysSetRollSpeedAndClimbAndAStepFliesThem()
    {
        ConfigurationSpace space = new ConfigurationSpace();
        ConfigurationSpaceKeyListener keys = new ConfigurationSpaceKeyListener(space);
        // Six presses give 30 degrees, so each press is 5 degrees; each of the nine UP presses
        // adds 25 ft/s and each of the twelve PAGE_UP presses 50 ft/min.
        press(keys, KeyEvent.VK_LEFT, 6);      // 30 degrees
        press(keys, KeyEvent.VK_UP, 9);        // 225 ft/s
        press(keys, KeyEvent.VK_PAGE_UP, 12);  // 600 ft/min
        assertEquals(Math.toRadians(30), space.getRoll(), 1e-9);
        assertEquals(225, space.getSpeed());
        assertEquals(600, space.getRateOfClimb());

        space.update(0.1);

        // 225 ft/s for 0.1 s is 22.5 ft, and 600 ft/min is 10 ft/s, so 1.0 ft of climb; y staying
        // 0 means this step moves along the heading held before it.
        assertEquals(22.5, space.x, 1e-9);
        assertEquals(0, space.y, 1e-9);
        assertEquals(1.0, space.z, 1e-9);
        // Coordinated turn: tan(roll) × 32 ft/s² divided by speed, about 0.082 rad/s here.
        assertEquals(Math.tan(Math.toRadians(30)) * 32 / 225, space.turnRate, 1e-9);
        assertEquals(space.turnRate * 0.1, space.heading, 1e-9);

        press(keys, KeyEvent.VK_SPACE, 1);
        assertEquals(0, space.getSpeed());
        assertEquals(0, space.getRoll());
        assertEquals(0, space.getRateOfClimb());
    }

    @Test
    void controlsAreClampedAndHeadingStaysWithinOneTurn()
    {
        ConfigurationSpace space = new ConfigurationSpace();
        space.setSpeed(5000);
        space.setRoll(Math.toRadians(90));
        space.setRateOfClimb(-9000);
        assertEquals(1000, space.getSpeed());
        assertEquals(Math.toRadians(60), space.getRoll(), 1e-9);
        assertEquals(-2500, space.getRateOfClimb());

        // At 100 ft/s and 60 degrees of roll the turn rate is tan 60 × 32 / 100 ≈ 0.55 rad/s, so
        // 200 steps of 0.1 s turn about 11 rad, more than one full turn.
        space.setSpeed(100);
        double turned = 0;
        for (int i = 0; i < 200; i++)
        {
            space.update(0.1);
            turned += space.turnRate * 0.1;
            assertTrue(Math.abs(space.heading) <= Math.PI, "heading " + space.heading);
        }
        assertTrue(turned > 2 * Math.PI);
        // The heading wraps into −π to π and equals the total turn less whole turns.
        assertEquals(Math.IEEEremainder(turned, 2 * Math.PI), space.heading, 1e-6);
    }
}
