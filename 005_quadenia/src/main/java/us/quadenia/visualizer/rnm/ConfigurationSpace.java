package us.quadenia.visualizer.rnm;

/**
 * Point-mass flight model in feet, radians and seconds, stepped by update(dt); setters clamp each
 * control to plus or minus its MAX value.
 */
public class ConfigurationSpace {
  public double x = 0.0;
  public double y = 0.0;
  public double z = 0.0;
  
  public double pitch  = 0.0;
  public double roll = 0.0;
  public double heading = 0.0;

  public double speed;
  public double rateOfClimb;
  
  public double turnRate = 0.0;
  /**
   * Gravity in ft/s^2, used by the coordinated-turn formula in update.
   */
  private double g = 32.0;
  
  public double MAX_SPEED = 1000.0;
  public double MAX_ROLL = Math.toRadians(60.0);
  /**
   * Climb rate stays in feet per minute, while speed is advanced in feet per second in update.
   */
  public double MAX_ROC = 2500.0;  //feet per minute
  
  
  /**
   * Clamps to [-MAX_SPEED, MAX_SPEED], so a negative speed flies backwards along the heading.
   */
  public void setSpeed(double speed) {
    if (speed < -MAX_SPEED) {
      speed = -MAX_SPEED;
    }
    else if(speed > MAX_SPEED) {
      speed = MAX_SPEED;
    }
    this.speed = speed;
  }
  
  public double getSpeed() {
    return speed;
  }
  
  /**
   * Clamps to plus or minus MAX_ROLL (60 degrees); tan(roll) in update stays finite because roll
   * never reaches 90 degrees.
   */
  public void setRoll(double roll) {
    if(roll < -MAX_ROLL) {
      roll = -MAX_ROLL;
    }
    else if(roll > MAX_ROLL) {
      roll = MAX_ROLL;
    }
    this.roll = roll;
  }
  
  public double getRoll() {
    return roll;
  }
  
  public double getRateOfClimb() {
    return rateOfClimb;
  }

  public void setRateOfClimb(double rateOfClimb) {
    if(rateOfClimb < -MAX_ROC) {
      rateOfClimb = -MAX_ROC;
    }
    else if(rateOfClimb > MAX_ROC) {
      rateOfClimb = MAX_ROC;
    }
    this.rateOfClimb = rateOfClimb;
  }
  
  
  //assume we're given a UAV moving in the x-y plane with a given airspeed
  //also assume that we're on a coordinated turn, e.g. we can't slide or skid
  public void update(double dt) {
    double xVelocity = speed * Math.cos(heading);
    double yVelocity = speed * Math.sin(heading);
    
    x = x + xVelocity * dt;
    y = y + yVelocity * dt;
    // Divide by 60 to turn feet per minute into feet per second; 2500 ft/min over 0.1 s rises
    // about 4.17 ft.
    z = z + rateOfClimb/60.0 * dt;  //dt is in seconds, rateOfClimb is in feet/minute
    
    // A zero speed would divide by zero, so turning is switched off when stopped.
    if (speed != 0.0) {
      // Coordinated turn rate in rad/s: tan(30 deg) * 32 / 220 is about 0.084 rad/s, or 4.8 deg/s.
      turnRate = Math.tan(roll) * g / speed;
    }
    else {
      turnRate = 0.0;
    }
    
    // Heading is kept within -pi to pi while circling.
    heading = Math.IEEEremainder(heading + turnRate * dt, 2 * Math.PI);
    
    
  }
  
  public String toString() {
    return "("+ x + ", " + y + ", " + z +", " + Math.toDegrees(roll) +", " + Math.toDegrees(pitch) + ", " + Math.toDegrees(heading) + ")"+ "  (" + speed + ", " + turnRate + ", " + rateOfClimb + ")";
  }
}
