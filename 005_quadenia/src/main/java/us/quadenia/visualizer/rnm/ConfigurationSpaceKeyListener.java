/*
 * Turns arrow, page and space key presses into changes on a shared ConfigurationSpace, whose
 * setters clamp each value to its limit; typed and released events are ignored.
 */
package us.quadenia.visualizer.rnm;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class ConfigurationSpaceKeyListener implements KeyListener {
  private ConfigurationSpace configurationSpace;
  
  public ConfigurationSpaceKeyListener(ConfigurationSpace configurationSpace) {
    this.configurationSpace = configurationSpace;
  }

  public void keyTyped(KeyEvent e) {
  }

  public void keyPressed(KeyEvent e) {
    
    // Right lowers roll by 5 degrees, which makes tan(roll), and so the turn rate in update,
    // negative and decreases heading; left does the opposite.
    if (e.getKeyCode() == KeyEvent.VK_RIGHT ) {
      configurationSpace.setRoll(configurationSpace.getRoll() - Math.toRadians(5.0));
    }
    else if (e.getKeyCode() == KeyEvent.VK_LEFT ) {
      configurationSpace.setRoll(configurationSpace.getRoll() + Math.toRadians(5.0));
    }
    else if (e.getKeyCode() == KeyEvent.VK_UP) {
      configurationSpace.setSpeed(configurationSpace.getSpeed() + 25.0);
    }
    else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
      configurationSpace.setSpeed(configurationSpace.getSpeed() - 25.0);
    }
    else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
      configurationSpace.setRateOfClimb(configurationSpace.getRateOfClimb() + 50.0);
    }
    else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
      configurationSpace.setRateOfClimb(configurationSpace.getRateOfClimb() - 50.0);
    }
    else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
      // Space zeroes speed, roll and climb rate but leaves position and heading alone, so the
      // model stops where it is.
      configurationSpace.setSpeed(0.0);
      configurationSpace.setRoll(0.0);
      configurationSpace.setRateOfClimb(0.0);
    }
    
  }

  public void keyReleased(KeyEvent e) {
  }

}
