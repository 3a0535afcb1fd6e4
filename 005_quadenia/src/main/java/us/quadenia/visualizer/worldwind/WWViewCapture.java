package us.quadenia.visualizer.worldwind;

import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLRunnable;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import java.awt.image.BufferedImage;

/**
 * Reads the World Wind canvas of a panel back into an image.
 */
public class WWViewCapture
{
  protected WorldWindPanel panel;

  public WWViewCapture(WorldWindPanel panel)
  {
    this.panel = panel;
  }

  /**
   * @return the last frame drawn, or null when it cannot be read.
   */
  public BufferedImage getSnapshot()
  {
    final BufferedImage[] snapshot = new BufferedImage[1];
    try
    {
      // Passing true makes invoke wait until the runnable has run on the GL thread, so snapshot[0]
      // is set when it returns. The one-element array lets the inner class write the result.
      panel.wwCanvas.invoke(true, new GLRunnable()
      {
        public boolean run(GLAutoDrawable drawable)
        {
          // Passing true flips the rows into AWT's top-down order. The false in the constructor
          // drops alpha.
          snapshot[0] = new AWTGLReadBufferUtil(drawable.getGLProfile(), false).readPixelsToBufferedImage(drawable.getGL(), true);
          return true;
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
    return snapshot[0];
  }
}
