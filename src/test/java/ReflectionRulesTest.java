/*
 * Checks the selection and geometry rules behind the computed spots by setting controls, running
 * EXECUTE or the list action, then reading the static results back. Labels are parsed back into
 * index sets with indices(), rotated z values come from applying the stored rotation to lattice
 * coordinates, and plot captions are caught by painting into a recording graphics object.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DebugGraphics;

import org.junit.Test;

// The rules the jobs rest on: centring and harmonics, the theta windows, the S settings' filter,
// the lattice bases and the orientation rotation.
public class ReflectionRulesTest extends AppletTestBase
{
  @Test
  public void centringKeepsItsIndexSetsAndHarmonicsAreDropped()
  {
    choose(q.latticeChoice, "Face-centered Latt.");
    execute();
    assertTrue(qclauegram.spotCount >= 0);
    for (int s = 0; s <= qclauegram.spotCount; s++)
    {
      int[] hkl = indices(qclauegram.indexLabels[s]);
      // Face-centred sets keep all six indices of one parity; Math.abs is needed because Java's %
      // keeps the sign, so -1 % 2 is -1.
      for (int i = 1; i < 6; i++) assertEquals(Math.abs(hkl[0] % 2), Math.abs(hkl[i] % 2));
    }

    // Without the icosahedral sixth index, all-odd sets are the five shown indices.
    choose(q.symmetryChoice, "S: decagonal");
    execute();
    boolean allOddShown = false;
    for (int s = 0; s <= qclauegram.spotCount; s++)
    {
      int[] hkl = indices(qclauegram.indexLabels[s]);
      for (int i = 1; i < 5; i++) assertEquals(Math.abs(hkl[0] % 2), Math.abs(hkl[i] % 2));
      allOddShown |= hkl[0] % 2 != 0;
    }
    assertTrue(allOddShown);

    choose(q.symmetryChoice, "Y: icosahedral");
    choose(q.latticeChoice, "Body-centered Latt.");
    execute();
    assertTrue(qclauegram.spotCount >= 0);
    for (int s = 0; s <= qclauegram.spotCount; s++)
    {
      int sum = 0;
      for (int h : indices(qclauegram.indexLabels[s])) sum += h;
      // Body-centred sets in this setting have an even index sum.
      assertEquals(0, sum % 2);
    }

    q.orderField.setText("3");
    execute();
    // (1,0,-1,0,0,1) is extinct here, so its double is the first spot along that row.
    assertTrue(q.isAllowedReflection(new int[] { 2, 0, -2, 0, 0, 2 }));
    // (2,2,0,0,0,0) and (-3,3,0,0,0,0) are the double and triple of allowed sets with an even sum,
    // so with the order field at 3 they are dropped as harmonics; (2,0,0,0,0,1) has no common
    // factor and is not one.
    assertFalse(q.isAllowedReflection(new int[] { 2, 2, 0, 0, 0, 0 }));
    assertFalse(q.isAllowedReflection(new int[] { -3, 3, 0, 0, 0, 0 }));
    assertTrue(q.isAllowedReflection(new int[] { 2, 0, 0, 0, 0, 1 }));
  }

  @Test
  public void transmissionAndBackReflectionKeepTheirThetaWindows()
  {
    listReflections();
    assertTrue(qclauegram.spotCount >= 0);
    for (int s = 0; s <= qclauegram.spotCount; s++)
    {
      // Transmission spots keep Bragg angles from 2 to 25 degrees inclusive, and the
      // backreflection spots below from 65 to 89.
      assertTrue(qclauegram.spotData[s][2] >= 2);
      assertTrue(qclauegram.spotData[s][2] <= 25);
    }
    // (-1,-1,-1,0,0,0) makes 79.188 degrees with the beam axis: its Bragg angle is 10.812.
    assertTrue(q.reportArea.getText().contains("\n-1-1-1000    3.18      0.281     10.812"));

    choose(q.geometryChoice, "Laue backreflection");
    execute();
    assertTrue(qclauegram.spotCount >= 0);
    for (int s = 0; s <= qclauegram.spotCount; s++)
    {
      assertTrue(qclauegram.spotData[s][2] >= 65);
      assertTrue(qclauegram.spotData[s][2] <= 89);
    }
  }

  @Test
  public void sSettingsKeepTheBeamSideAndTheWavelengthRange()
  {
    choose(q.symmetryChoice, "S: icosahedral");
    q.voltageField.setText("30.7");
    execute();
    // The short-wavelength limit is 12.398 divided by the voltage, about 0.404 for 30.7.
    assertEquals(12.398 / 30.7, q.minWavelength, 1e-12);
    assertTrue(qclauegram.spotCount >= 0);
    for (int s = 0; s <= qclauegram.spotCount; s++)
    {
      // In transmission every kept vector points to negative rotated z, and in backreflection to
      // positive z.
      assertTrue(rotatedZ(qclauegram.indexLabels[s]) < 0);
      // The wavelength that Bragg's law, l = 2 d sin theta, gives for each spot must lie between
      // that limit and 2.
      double l = 2 * qclauegram.spotD[s] * Math.sin(Math.toRadians(qclauegram.spotData[s][2]));
      assertTrue(l >= 12.398 / 30.7 && l <= 2);
    }

    choose(q.geometryChoice, "Laue backreflection");
    execute();
    assertTrue(qclauegram.spotCount >= 0);
    for (int s = 0; s <= qclauegram.spotCount; s++)
      assertTrue(rotatedZ(qclauegram.indexLabels[s]) > 0);
  }

  private double rotatedZ(String label)
  {
    double[] q3 = new double[3];
    // applyRotation leaves its result in the static reciprocalVector instead of returning it, so
    // the z component is read from there.
    qclauegram.lattice.latticeCoords(indices(label), q3, new double[3]);
    qclauegram.applyRotation(q3);
    return qclauegram.reciprocalVector[2];
  }

  @Test
  public void plotStatesHowManyReflectionsAreStored()
  {
    execute();
    assertTrue(plotTexts().contains((qclauegram.spotCount + 1) + " reflections, zoom=1"));

    q.maxQField.setText("0");
    execute();
    // A zero maximum q leaves no spot, which spotCount marks as -1; the caption counts spotCount +
    // 1 and so shows 0.
    assertEquals(-1, qclauegram.spotCount);
    assertTrue(plotTexts().contains("0 reflections, zoom=1"));
  }

  private List<String> plotTexts()
  {
    List<String> texts = new ArrayList<>();
    // drawScene is called directly with a DebugGraphics subclass whose drawString only records
    // each string, so captions can be read without a screen.
    q.plot.drawScene(new DebugGraphics(new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB).getGraphics())
    {
      public void drawString(String s, int x, int y) { texts.add(s); }
    });
    return texts;
  }

  @Test
  public void reciprocalBasisInvertsTheDirectBasis()
  {
    for (int type = 1; type <= 4; type++)
    for (boolean yBased : new boolean[] { false, true })
    {
      Lattice lattice = new Lattice(type, 3.79, 4.08, yBased);
      int n = lattice.dimension;
      // Lattice type 4 is six-dimensional, the others five.
      assertEquals(type == 4 ? 6 : 5, n);
      for (int i = 0; i < n; i++)
      for (int j = 0; j < n; j++)
      {
        double sum = 0;
        for (int k = 0; k < n; k++)
          sum += lattice.reciprocalLattice[i][k] * lattice.directLattice[k][j];
        // Each entry of reciprocal times direct must match the identity to 1e-12, for both values
        // of the yBased flag.
        assertEquals(i == j ? 1 : 0, sum, 1e-12);
      }
    }
  }

  @Test
  public void rotationCarriesTheOrientationOntoZ()
  {
    // x > 0, x < 0, z < 0 and x = 0 in the icosahedral setting; z = 0 in the octagonal one
    String[] orientations = { "0 0 0 0 0 1", "0 1 0 0 0 0", "0 0 0 0 0 -1", "-1 0 0 0 0 0" };
    for (String orientation : orientations)
    {
      q.orientationField.setText(orientation);
      execute();
      assertOnZ(q.unitOrientation);
    }

    choose(q.symmetryChoice, "Y: octagonal");
    q.orientationField.setText("1 0 0 0 0");
    execute();
    assertEquals(0, q.unitOrientation[2], 0);
    assertOnZ(q.unitOrientation);
  }

  private void assertOnZ(double[] unit)
  {
    qclauegram.applyRotation(unit);
    // After rotation the unit orientation must become (0,0,1) in every listed case.
    assertEquals(0, qclauegram.reciprocalVector[0], 1e-12);
    assertEquals(0, qclauegram.reciprocalVector[1], 1e-12);
    assertEquals(1, qclauegram.reciprocalVector[2], 1e-12);
  }
}
