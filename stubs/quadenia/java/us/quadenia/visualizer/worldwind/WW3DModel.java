package us.quadenia.visualizer.worldwind;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.Box;

/**
 * Stand-in for a 3D model renderer (.3ds files): no served package reads such models for
 * WorldWind 2.0. It draws a plain WorldWind box at the model's position, twice as long
 * north-south as it is wide, sized and turned (yaw, pitch, roll in degrees) as set. The model
 * file is only remembered.
 */
public class WW3DModel extends Box
{
  private String model;

  public WW3DModel(String file, Position position, double size)
  {
    super(position, size, size / 4, size / 2);
    this.model = file;
  }

  public void setModel(String file)
  {
    this.model = file;
  }

  public void setPosition(Position position)
  {
    setCenterPosition(position);
  }

  public void setSize(double size)
  {
    setNorthSouthRadius(size);
    setVerticalRadius(size / 4);
    setEastWestRadius(size / 2);
  }

  public void setYaw(double degrees)
  {
    setHeading(Angle.fromDegrees(degrees));
  }

  public void setPitch(double degrees)
  {
    setTilt(Angle.fromDegrees(degrees));
  }

  public void setRoll(double degrees)
  {
    setRoll(Angle.fromDegrees(degrees));
  }
}
