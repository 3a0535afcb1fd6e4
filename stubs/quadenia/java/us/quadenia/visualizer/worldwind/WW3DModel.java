package us.quadenia.visualizer.worldwind;

import gov.nasa.worldwind.geom.Angle;
import gov.nasa.worldwind.geom.Position;
import gov.nasa.worldwind.render.Box;
import gov.nasa.worldwind.render.DrawContext;

/**
 * Stand-in for a 3D model renderer (.3ds files): no served package reads such models for
 * WorldWind 2.0. It draws a plain WorldWind box at the model's position, twice as long
 * north-south as it is wide, sized and turned (yaw, pitch, roll in degrees) as set. The model
 * file is only remembered. Changes made from other threads are applied on the rendering thread,
 * before a frame is drawn, as WorldWind shapes must not change while they are drawn.
 */
public class WW3DModel extends Box
{
  private String model;
  private Position position;
  private Double size, yaw, pitch, roll;

  public WW3DModel(String file, Position position, double size)
  {
    super(position, size, size / 4, size / 2);
    this.model = file;
  }

  public void setModel(String file)
  {
    this.model = file;
  }

  public synchronized void setPosition(Position position)
  {
    this.position = position;
  }

  public synchronized void setSize(double size)
  {
    this.size = size;
  }

  public synchronized void setYaw(double degrees)
  {
    this.yaw = degrees;
  }

  public synchronized void setPitch(double degrees)
  {
    this.pitch = degrees;
  }

  public synchronized void setRoll(double degrees)
  {
    this.roll = degrees;
  }

  @Override
  public void render(DrawContext dc)
  {
    if (!dc.isOrderedRenderingMode())
    {
      applyChanges();
    }
    super.render(dc);
  }

  private synchronized void applyChanges()
  {
    if (position != null)
      setCenterPosition(position);
    if (size != null)
    {
      setNorthSouthRadius(size);
      setVerticalRadius(size / 4);
      setEastWestRadius(size / 2);
    }
    if (yaw != null)
      setHeading(Angle.fromDegrees(yaw));
    if (pitch != null)
      setTilt(Angle.fromDegrees(pitch));
    if (roll != null)
      setRoll(Angle.fromDegrees(roll));
    position = null;
    size = yaw = pitch = roll = null;
  }
}
