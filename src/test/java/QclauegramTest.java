/*
 * Drives a shown applet with synthetic AWT events and checks what the handlers leave behind: the
 * stored reflection arrays, the report text, display settings, the plot's nearest-spot pick and
 * focus handling. Results sit in static fields of qclauegram, so they outlive one applet and must
 * be cleared or recomputed before they are asserted on.
 */
import static org.junit.Assert.*;

import java.awt.Event;
import java.awt.EventQueue;

import org.junit.Test;

// One test a job, driven by the events the applet's own handlers read.
public class QclauegramTest extends AppletTestBase
{
  @Test
  public void executeComputesAndStoresTheReflections()
  {
    // The flag is static and may still be true from an earlier test, so it is cleared first; only
    // then does the later assertion show that EXECUTE set it.
    qclauegram.computed = false;
    execute();

    assertTrue(qclauegram.computed);
    assertTrue(qclauegram.spotCount > 0);
    // spotCount is the index of the last stored spot rather than a count, so the loop is inclusive
    // and a computation with no spots leaves it at -1.
    for (int s = 0; s <= qclauegram.spotCount; s++)
    {
      assertTrue(qclauegram.spotD[s] > 0);
      assertNotNull(qclauegram.indexLabels[s]);
      assertTrue(qclauegram.spotData[s][3] <= 3);
    }
    assertNull(qclauegram.indexLabels[qclauegram.spotCount + 1]);
  }

  @Test
  public void reflectionListWritesHeaderAndOneRowPerSpot()
  {
    listReflections();

    String[] lines = q.reportArea.getText().split("\n");
    assertTrue(lines[0].startsWith("  indices      d         qi       theta"));
    // Two lines precede the rows, so spotCount + 1 spots give that many lines more than two.
    assertEquals(qclauegram.spotCount + 1, lines.length - 2);
    assertTrue(lines[2].startsWith(qclauegram.indexLabels[0] + " "));
    assertTrue(lines[2].contains(qclauegram.formatNumber(qclauegram.spotD[0])));
    assertTrue(q.reportFrame.isShowing());
  }

  @Test
  public void symmetryChoiceResetsTheOrientationComponents()
  {
    choose(q.symmetryChoice, "S: decagonal");
    assertEquals("0 0 0 0 1", q.orientationField.getText());

    choose(q.symmetryChoice, "S: icosahedral");
    assertEquals("0 0 0 0 0 1", q.orientationField.getText());
  }

  @Test
  public void displayControlsSetWhatThePlotReads()
  {
    choose(q.indexChoice, "show indices");
    assertTrue(qclauegram.showIndices);

    choose(q.radiusChoice, "spot radius 2");
    assertEquals(2, qclauegram.spotRadius);
    choose(q.radiusChoice, "radii  ~1/qi");
    assertEquals(4, qclauegram.spotRadius);

    choose(q.flipChoice, "flip X");
    assertTrue(qclauegram.flipX);

    q.scrollbar.setValue(250);
    q.handleEvent(new Event(q.scrollbar, Event.SCROLL_ABSOLUTE, 250));
    assertEquals(250, qclauegram.scrollValue, 0);
  }

  @Test
  public void clickOnThePlotSelectsTheNearestSpot() throws Exception
  {
    choose(q.flipChoice, "flip X");
    execute();
    ReflectionPlot plot = q.plot;
    // AWT paints on its event thread, as the repaint that EXECUTE posts does.
    EventQueue.invokeAndWait(() -> plot.update(plot.getGraphics()));

    int s = qclauegram.spotCount / 2;
    // Screen position of spot s under flip X, taken as centre minus coordinate times zoom; the
    // click lands one pixel to the right, so the pick has to search for the nearest spot.
    int x = (int) Math.round(plot.centerX - qclauegram.spotData[s][0] * qclauegram.scrollValue);
    int y = (int) Math.round(plot.centerY - qclauegram.spotData[s][1] * qclauegram.scrollValue);
    plot.handleEvent(new Event(plot, 0, Event.MOUSE_DOWN, x + 1, y, 1, 0));

    int picked = plot.selectedIndex;
    // Coordinates are compared rather than indices, since another spot may sit at the same place.
    assertEquals(qclauegram.spotData[s][0], qclauegram.spotData[picked][0], 1e-9);
    assertEquals(qclauegram.spotData[s][1], qclauegram.spotData[picked][1], 1e-9);
    assertEquals(qclauegram.indexLabels[picked], plot.selectedLabel);
  }

  @Test
  public void focusMovingOffAndOntoTheControlsKeepsPickAndOrientation()
  {
    execute();
    q.plot.selectedIndex = 5;
    q.plot.selectedLabel = qclauegram.indexLabels[5];
    q.handleEvent(new Event(q.executeButton, Event.LOST_FOCUS, null));
    assertEquals(5, q.plot.selectedIndex);

    q.orientationField.setText("1 0 0 0 0 0");
    q.handleEvent(new Event(q.symmetryChoice, Event.GOT_FOCUS, null));
    assertEquals("1 0 0 0 0 0", q.orientationField.getText());
  }
}
