import java.awt.Choice;
import java.awt.Event;
import java.awt.Frame;

import org.junit.After;
import org.junit.Before;

// Starts the applet as qclauegram.main joins it: init() called, added to a shown Frame.
abstract class AppletTestBase
{
  qclauegram q;
  Frame      frame;

  @Before
  public void start()
  {
    q = new qclauegram();
    q.init();
    frame = new Frame();
    frame.setSize(670, 570);
    frame.add("Center", q);
    frame.setVisible(true);
  }

  @After
  public void stop()
  {
    q.reportFrame.dispose();
    frame.dispose();
  }

  void choose(Choice choice, String item)
  {
    choice.select(item);
    q.handleEvent(new Event(choice, Event.ACTION_EVENT, item));
  }

  void execute()
  {
    q.handleEvent(new Event(q.executeButton, Event.ACTION_EVENT, "EXECUTE"));
  }

  void listReflections()
  {
    q.listButton.getActionListeners()[0].actionPerformed(null);
  }

  // Labels join single-digit indices with no separator, as computeSpots writes them.
  static int[] indices(String label)
  {
    int[] hkl = new int[6];
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("-?\\d").matcher(label);
    for (int i = 0; m.find(); i++) hkl[i] = Integer.parseInt(m.group());
    return hkl;
  }
}
