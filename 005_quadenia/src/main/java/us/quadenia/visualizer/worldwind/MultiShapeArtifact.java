package us.quadenia.visualizer.worldwind;

import gov.nasa.worldwind.render.Renderable;

import java.util.ArrayList;

/**
 * The shapes drawn for one artifact id (for example one ellipse per track point). It is not a
 * Renderable itself: its shapes are added to and removed from the layer one by one.
 */
public class MultiShapeArtifact
{
  private String id;
  private ArrayList<Renderable> artifacts = new ArrayList<Renderable>();

  public MultiShapeArtifact(String id)
  {
    this.id = id;
  }

  public void add(Renderable renderable)
  {
    artifacts.add(renderable);
  }

  public ArrayList<Renderable> getArtifacts()
  {
    // This returns the list itself, not a copy. Callers go through it to add or remove each shape
    // on the layer.
    return artifacts;
  }
}
