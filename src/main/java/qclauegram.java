/*
 * Computes the Laue spot pattern of a single grain indexed with five or six integers under
 * octagonal, decagonal, dodecagonal or icosahedral symmetry, inside an AWT applet that main can
 * also run in a Frame. EXECUTE or the list button runs recompute, which reads the form in
 * readInputs, turns the orientation vector into a rotation in computeOrientation, then enumerates
 * and filters index sets in computeSpots. Accepted spots go into static arrays next to static
 * display flags before the ReflectionPlot is repainted. Display-only controls change those flags
 * and repaint without recomputing.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

// Applet to compute and plot the Laue reflection pattern of a single grain.

public class qclauegram extends Applet
{

  Panel    leftPanel    = new Panel();
  ReflectionPlot plot   = new ReflectionPlot();
  TextField      cellField,
                 maxQField,
                 orientationField,
                 orderField,
                 voltageField,
                 auxField,
                 spareField;

  Button         quitButton,
                 executeButton,
                 listButton;


  Choice         indexChoice,
                 geometryChoice,
                 radiusChoice,
                 flipChoice,
                 latticeChoice,
                 symmetryChoice;

  Scrollbar      scrollbar;

  /**
   * Last scrollbar position. It is copied here on every scroll and in readInputs, and it is static
   * so it can be read without an instance.
   */
  static double  scrollValue;

  Font           font;


  // *******  Program variables    *************

  double   voltage;
  /**
   * Largest absolute index tried per component. It also bounds the multiples Q tested in
   * isAllowedReflection.
   */
  int      maxOrder;
  /**
   * Tilt and spin angles in degrees, used by buildRotations. At their initial 0 both matrices are
   * identity, so rotation equals rotationStep.
   */
  int      tiltAngle                = 0;
  int      rotationAngle            = 0;
  double   cellA, cellC;
  double   maxQ;
  /**
   * Largest qPerp length among accepted spots. It is reset at the start of readInputs and raised
   * in computeSpots.
   */
  static double   maxQi                = 0;
  /**
   * Holds up to six integer orientation indices, of which only the first lattice.dimension are
   * read from the field.
   */
  int[]    orientation              = new int[6];
  /**
   * Degrees-to-radians factor, π/180. Dividing a radian angle by it gives degrees.
   */
  double   degToRad                 = .017453293;
  double   pi                       = Math.PI;
  int[]    hkl;

  double[]          scratchVector;
  double[]          unitOrientation;
  /**
   * rotationStep maps the orientation onto +z. rotation is the full product tilt·spin·rotationStep
   * and is applied to every q vector.
   */
  double[][]        rotationStep;
  static double[][] rotation,
                    spinMatrix,
                    tiltMatrix;

  /**
   * Index of the last stored spot, so -1 means none and spotCount+1 is the spot count.
   */
  static int                spotCount      = -1;
  static String[]           indexLabels;
  static double[]           spotD;
  int                       maxSpots       = 10000;

  static double[]           reciprocalVector;
  static boolean            computed       = false;

  static boolean            laueTransmission = true;

  /**
   * Per-spot row of {x, y, theta in degrees, qPerp length}. x and y are film positions already
   * scaled for the plot width.
   */
  static double[][] spotData;

  static boolean    showIndices = false;
  /**
   * 1 to 3 is a fixed radius. 4 is set by the "radii ~1/qi" choice.
   */
  static byte       spotRadius;
  static boolean    flipX       = false;

  double      minD, maxD;
  double      minWavelength, maxWavelength;

  /**
   * 1 is primitive, 2 face-centered, 3 body-centered. It selects the centering test in
   * computeSpots and isAllowedReflection.
   */
  byte        latticeType;
  /**
   * 1 octagonal, 2 decagonal, 3 dodecagonal, 4 icosahedral. Only 4 uses the sixth index and a
   * single cell constant.
   */
  static int  symmetryType;

  static Lattice lattice;

  double[]  qVector;
  double[]  qPerp;

  /**
   * True for the "Y:" symmetry entries, which skip the side-of-film and wavelength tests in
   * computeSpots.
   */
  boolean  yBased;

  //--------- report list -------------

  TextArea   reportArea;
  Frame      reportFrame;

  /**
   * Set only while the list button runs recompute, so computeSpots appends a row per accepted spot
   * to reportArea.
   */
  boolean    reporting;


  static Label      fsdLabel;

  /**
   * Film distance in mm shown in fsdLabel. Its ratio to displayScale scales spot positions in
   * computeSpots.
   */
  float    fsd = 50;
  float    displayScale = 60;

   float[] sensitivities = new float[] { 51.9F, 47.0F, 31.7F, 27.3F, 16.4F, 30.6F };



  /**
   * Tangent as sine over cosine. Near 90° the cosine approaches zero and the result grows without
   * bound.
   */
  public static double tan (double angle)
  {
    return Math.sin(angle) / Math.cos(angle);
  }


  /**
   * Reallocates every work and result array, so each run starts from empty spot storage. It also
   * parses the form into the program variables. A missing token throws NoSuchElementException and
   * a non-numeric entry throws NumberFormatException, which abandons the run.
   */
  public void readInputs()
  {
    rotationStep     = new double[3][3];
    rotation         = new double[3][3];
    tiltMatrix       = new double[3][3];
    spinMatrix       = new double[3][3];

    scratchVector    = new double[3];
    unitOrientation  = new double[3];
    qVector          = new double[3];
    qPerp            = new double[3];

    hkl              = new int[6];

    indexLabels      = new String[maxSpots];
    spotD            = new double[maxSpots];
    spotData         = new double[maxSpots][4];

    // Each S/Y pair shares a symmetry number and differs only in yBased.
    if (symmetryChoice.getSelectedItem() == "S: octagonal")
    { symmetryType = 1; yBased = false; }

    if (symmetryChoice.getSelectedItem() == "S: decagonal")
    { symmetryType = 2; yBased = false; }

    if (symmetryChoice.getSelectedItem() == "S: dodecagonal")
    { symmetryType = 3; yBased = false; }

    if (symmetryChoice.getSelectedItem() == "S: icosahedral")
    { symmetryType = 4; yBased = false; }

    if (symmetryChoice.getSelectedItem() == "Y: octagonal")
    { symmetryType = 1; yBased = true; }

    if (symmetryChoice.getSelectedItem() == "Y: decagonal")
    { symmetryType = 2; yBased = true; }

    if (symmetryChoice.getSelectedItem() == "Y: dodecagonal")
    { symmetryType = 3; yBased = true; }

    if (symmetryChoice.getSelectedItem() == "Y: icosahedral")
    { symmetryType = 4; yBased = true; }


    // maxQ bounds the length of qPerp, not of qVector.
    maxQ      = Double.valueOf(maxQField.getText()).doubleValue();

    voltage   = Double.valueOf(voltageField.getText()).doubleValue();
    // Parsed as a double and truncated, so "2.7" gives order 2.
    maxOrder  = (int) Double.valueOf(orderField.getText()).doubleValue();

    scrollValue = scrollbar.getValue();

    // read lattice constants: first entry a, second c,
    // separated by blanks; icosahedral uses a only

    qclauegram.maxQi = 0;

    StringTokenizer tokenizer = new StringTokenizer(cellField.getText());

    // The first token is a. A second token is needed only below icosahedral, and tokens past those
    // read are ignored.
    cellA  = Double.valueOf(tokenizer.nextToken()).doubleValue();

    if (symmetryType < 4)
    cellC  = Double.valueOf(tokenizer.nextToken()).doubleValue();
    else cellC = cellA;



    //  minimum d: half the wavelength (Bragg angle 90°)
    minD = (12.398 / voltage) / 2;

    // At 30 kV the wavelength 12.398/30 is about 0.413 Å, so minD is about 0.207 Å. With cell
    // "3.79 4.08", maxD is 4.09 Å.
    maxD      = Math.max(cellA, cellC) + .01;

    minWavelength   = 12.398/ voltage;  // in Angstroem

    maxWavelength   = 2;               // in Angstroem


    // A fresh Lattice per run. Its dimension decides how many orientation indices are read next.
    lattice = new Lattice(symmetryType, cellA, cellC, yBased);

    // read the orientation and normalize it
    tokenizer = new StringTokenizer(orientationField.getText());

              // Needs at least lattice.dimension tokens: five for the first three symmetries, six
              // for icosahedral (compare the defaults set in handleEvent).
              for (byte i = 0; i < lattice.dimension; i++)
              {
                  orientation[i] = (int) Double.valueOf(tokenizer.nextToken()).doubleValue();
              }

    // The orientation is converted with the same call used for reflections. Only qVector is then
    // used, becoming the unit beam-direction vector.
    lattice.latticeCoords(orientation, qVector, qPerp);



    normalize(qVector, unitOrientation);

    if (geometryChoice.getSelectedItem() == "Laue transmission")
         laueTransmission = true;
    else laueTransmission = false;


    // set index display

    if (indexChoice.getSelectedItem() == "show indices")
         showIndices = true;
    else showIndices = false;


    // set spotRadius

    if (radiusChoice.getSelectedItem() == "spot radius 1")
         spotRadius = 1;

    if (radiusChoice.getSelectedItem() == "spot radius 2")
         spotRadius = 2;

    if (radiusChoice.getSelectedItem() == "spot radius 3")
         spotRadius = 3;

    if (radiusChoice.getSelectedItem() == "radii  ~1/qi")
         spotRadius = 4;

    if (flipChoice.getSelectedItem() == "default X")   flipX = false;
    else flipX = true;




    if (latticeChoice.getSelectedItem() == "Primitive Lattice")
    latticeType = 1;

    if (latticeChoice.getSelectedItem() == "Face-centered Latt.")
    latticeType = 2;

    if (latticeChoice.getSelectedItem() == "Body-centered Latt.")
    latticeType = 3;

  }


  /**
   * Builds the report window, the 20-row control column and the plot area, and fills in working
   * defaults. It runs once, either from the applet host or from main.
   */
  public void init()
  {
    // The report lives in its own Frame. Closing that frame only hides it, so its text and the
    // applet survive.
    reportArea  = new TextArea(100, 30);
    reportArea.setFont( new Font( "Courier", Font.PLAIN, 12));
    reportFrame = new Frame();

    reportFrame.setSize(350, 300);
    reportFrame.add(reportArea);
    reportFrame.addWindowListener
    (new WindowAdapter()
      {  public void windowClosing(WindowEvent e) {reportFrame.hide();}  }
    );
    reportFrame.setTitle("Reflection List   -   use Ctrl+C to copy");


    listButton = new Button("Reflection List");
    listButton.addActionListener
    (new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Bracketing recompute with the flag makes only this path write report rows. EXECUTE
          // recomputes without filling the list.
          reporting      = true;
          recompute();
          reporting      = false;

          reportFrame.show();
          reportArea.selectAll();
        }
      }
    );


    // Initial value 100, visible amount 10, range 10 to 1000.
    scrollbar = new Scrollbar(Scrollbar.HORIZONTAL, 100, 10, 10, 1000);

    font = new Font("Dialog", Font.PLAIN, 10);
    setFont(font);

    setLayout(new BorderLayout());
    // Twenty rows match the twenty components added below, one per row.
    leftPanel.setLayout(new GridLayout(20, 1));

    add("West", leftPanel);
    add("Center", plot);

    cellField         = new TextField(15);
    maxQField         = new TextField(15);
    orientationField  = new TextField(15);
    orderField        = new TextField(15);
    voltageField      = new TextField(15);
    auxField          = new TextField(15);
    spareField        = new TextField(15);



    quitButton      = new Button("Quit");
    executeButton   = new Button("EXECUTE");
    fsdLabel           = new Label("FSD = " + fsd + " mm");

    symmetryChoice         = new Choice();

    symmetryChoice.addItem("S: octagonal");
    symmetryChoice.addItem("S: decagonal");
    symmetryChoice.addItem("S: dodecagonal");
    symmetryChoice.addItem("S: icosahedral");

    symmetryChoice.addItem("Y: octagonal");
    symmetryChoice.addItem("Y: decagonal");
    symmetryChoice.addItem("Y: dodecagonal");
    symmetryChoice.addItem("Y: icosahedral");

    // Index 7 is "Y: icosahedral", which matches the six-index default orientation "0 0 0 0 0 1".
    symmetryChoice.select(7);

    latticeChoice         = new Choice();
    latticeChoice.addItem("Primitive Lattice");
    latticeChoice.addItem("Face-centered Latt.");
    latticeChoice.addItem("Body-centered Latt.");

    indexChoice           = new Choice();
    indexChoice.addItem("without indices");
    indexChoice.addItem("show indices");

    geometryChoice        = new Choice();
    geometryChoice.addItem("Laue transmission");
    geometryChoice.addItem("Laue backreflection");

    radiusChoice          = new Choice();
    radiusChoice.addItem("radii  ~1/qi");
    radiusChoice.addItem("spot radius 1");
    radiusChoice.addItem("spot radius 2");
    radiusChoice.addItem("spot radius 3");

    flipChoice            = new Choice();
    flipChoice.addItem("default X");
    flipChoice.addItem("flip X");


    leftPanel.add(latticeChoice);
    leftPanel.add(symmetryChoice);
    leftPanel.add(new Label("unit cell constants", Label.CENTER));
    leftPanel.add(cellField);  cellField.setText("3.79 4.08");
    leftPanel.add(new Label("max. q[int]", Label.CENTER));
    leftPanel.add(maxQField);  maxQField.setText("3");
    leftPanel.add(new Label("orientation vector", Label.CENTER));
    leftPanel.add(orientationField);  orientationField.setText( "0 0 0 0 0 1");
    leftPanel.add(new Label("max. hkl-order", Label.CENTER));
    leftPanel.add(orderField);  orderField.setText("1");
    leftPanel.add(new Label("Voltage [kV]", Label.CENTER));
    leftPanel.add(voltageField);  voltageField.setText("30");
    leftPanel.add(geometryChoice);
    leftPanel.add(executeButton);
    leftPanel.add(radiusChoice);
    leftPanel.add(indexChoice);
    leftPanel.add(flipChoice);
    leftPanel.add(scrollbar);
    leftPanel.add(listButton);
    leftPanel.add(fsdLabel);

    plot.setBackground(Color.black);

  }

  /**
   * Small vector helpers. length and normalize use only the first three components.
   */
  static double square(double a) { return a*a; }

  boolean isOdd(int a)
  {
    if     (a % 2 == 0)  return false;
    else                 return true;
  }

  /**
   * Euclidean length of a 3-vector. For (3,4,0) it gives 5.
   */
  static double length(double[] array)
  {
    return      ( Math.sqrt(  square(array[0]) +
                              square(array[1]) +
                              square(array[2])           )   );
  }

  /**
   * Zero counts as positive, so computeOrientation turns a zero y into a -π/2 angle.
   */
  short sign(double value) { if (value < 0) return -1; else return 1; }

  /**
   * Writes the unit vector into result. result may be the same array as input, because l is
   * computed before any component is overwritten. A zero vector yields zeros instead of dividing
   * by zero.
   */
  void normalize(double[] array, double[] result)
  {
    double l;
    l = length(array);

    if (l == 0)
    {
      result[0] = 0; result[1] = 0; result[2] = 0;
    }

    else
    {
      result[0] = array[0] / l;
      result[1] = array[1] / l;
      result[2] = array[2] / l;
    }
  }


  //*** Compute  rotations, rotated coordinates    ***


  void buildRotations()
  {
    double spin, tilt;

    // Tilt is about the x axis with its angle negated. Spin is about the z axis.
    tilt =  -tiltAngle  *  degToRad;
    spin =   rotationAngle * degToRad;


    spinMatrix[0][0] =  Math.cos(spin);
    spinMatrix[0][1] = -Math.sin(spin);
    spinMatrix[0][2] = 0;

    spinMatrix[1][0] = Math.sin(spin);
    spinMatrix[1][1] = Math.cos(spin);
    spinMatrix[1][2] = 0;

    spinMatrix[2][0] = 0;
    spinMatrix[2][1] = 0;
    spinMatrix[2][2] = 1;



    tiltMatrix[0][0] = 1;
    tiltMatrix[0][1] = 0;
    tiltMatrix[0][2] = 0;

    tiltMatrix[1][0] =  0;
    tiltMatrix[1][1] =  Math.cos(tilt);
    tiltMatrix[1][2] = -Math.sin(tilt);

    tiltMatrix[2][0] = 0;
    tiltMatrix[2][1] = Math.sin(tilt);
    tiltMatrix[2][2] = Math.cos(tilt);
  }


  // ********* Compute combined rotation matrix *****************/


  void multiplyRotations()
  {
    // Fresh zeroed array, because the tilt product reads rotation while summing and cannot be
    // written in place.
    double[][] result = new double[3][3];

    // combined rotation matrix


    for (byte i = 0; i <= 2; i++)
    {
       for (byte j = 0; j <= 2; j++)
       {
         rotation[i][j] = 0;
       }
    }

    // rotation = spin · rotationStep. It is zeroed just above because the loop accumulates with
    // +=.
    for (byte i = 0; i <= 2; i++)
    {
      for (byte j = 0; j <= 2; j++)
      {
        for (byte k = 0; k <= 2; k++)
        {
          rotation[i][j] += spinMatrix[i][k] * rotationStep[k][j];
        }
      }
    }

    // Applies tilt last, giving tilt · spin · rotationStep. The result then replaces rotation, so
    // applyRotation uses the combined matrix.
    for (byte i = 0; i <= 2; i++)
    {
      for (byte j = 0; j <= 2; j++)
      {
        for (byte k = 0; k <= 2; k++)
        {
          result[i][j] += tiltMatrix[i][k] * rotation[k][j];
        }
      }
    }

    rotation = result;
  }


  /**
   * Builds rotationStep = Ry(beta)·Rz(alpha). It maps unitOrientation onto +z: alpha turns the
   * vector into the x–z plane and beta turns it onto z. For (0,0,1), alpha is -π/2 and beta is 0,
   * so z is kept. The spin and tilt matrices are then rebuilt and multiplied in, so readInputs
   * must have run first.
   */
  void computeOrientation()
  {
    double alpha, beta;

    // With x zero, atan(y/x) is undefined, so ±π/2 is chosen from the sign of y.
    if   (unitOrientation[0] == 0)
    alpha = -sign(unitOrientation[1]) * pi / 2;

    else
    alpha = -Math.atan(unitOrientation[1] / unitOrientation[0]);

    // beta is the polar angle from z. A zero z gives π/2, and a negative z gives a negative atan
    // that the next line lifts by π.
    if   (unitOrientation[2] == 0)
    beta = pi / 2;
    else
    beta =   Math.atan(Math.sqrt(  unitOrientation[0] * unitOrientation[0]  +
                                   unitOrientation[1] * unitOrientation[1]) /
                                   unitOrientation[2]                       );

    if (unitOrientation[2] < 0) beta += pi;

    // For x below zero alpha leaves the vector on the -x side, so beta keeps its sign. For x at or
    // above zero it is negated, so both cases end on +z.
    if (unitOrientation[0] >= 0) beta = -beta;


 	  rotationStep[ 0 ][ 0 ] = Math.cos(beta) * Math.cos(alpha);
    rotationStep[ 0 ][ 1 ] = -Math.cos(beta) * Math.sin(alpha);
    rotationStep[ 0 ][ 2 ] = Math.sin(beta);

    rotationStep[ 1 ][ 0 ] = Math.sin(alpha);
  	rotationStep[ 1 ][ 1 ] = Math.cos(alpha);
    rotationStep[ 1 ][ 2 ] = 0;

    rotationStep[ 2 ][ 0 ] = -Math.sin(beta) * Math.cos(alpha);
 	  rotationStep[ 2 ][ 1 ] = Math.sin(beta) * Math.sin(alpha);
 	  rotationStep[ 2 ][ 2 ] = Math.cos(beta);

    buildRotations();
    multiplyRotations();
  }

  /**
   * Multiplies the static rotation by the vector into a new array assigned to reciprocalVector.
   * The input stays unchanged, so qVector is not rotated in place.
   */
  static void applyRotation(double[] array)
  {
    double[] tmp = new double[3];

    for (byte i = 0; i <= 2; i++)
    {
      for (byte j = 0; j <= 2; j++) tmp[i] += rotation[i][j] * array[j];

    }

    reciprocalVector = tmp;
  }


  /**
   * Returns true when no common factor from 2 to maxOrder divides all six indices with a quotient
   * that would itself pass the centering test. With maxOrder 1 the loop never runs.
   */
  boolean isAllowedReflection(int[] indexArray)
  {
    double h1,h2,h3, h4, h5, h6;

    // Rejects an index set whose six components are all divisible by some Q from 2 to maxOrder, so
    // only the shortest allowed vector along each direction survives. For example, in the primitive
    // lattice (2,0,0,0,0,2) fails at Q=2 as a multiple of (1,0,0,0,0,1); body-centered keeps it, as
    // (1,0,0,0,0,1) is extinct there. Because of floor, negative quotients work too: -3/2 leaves 0.5.
    for (byte Q = 2; Q <= maxOrder; Q++)
    {
      // A fractional part of 0 means the index is divisible by Q.
      h1 = (double) indexArray[0] / Q;
      h1 -= Math.floor(h1);

      h2 = (double) indexArray[1] / Q;
      h2 -= Math.floor(h2);

      h3 = (double) indexArray[2] / Q;
      h3 -= Math.floor(h3);

      h4 = (double) indexArray[3] / Q;
      h4 -= Math.floor(h4);

      h5 = (double) indexArray[4] / Q;
      h5 -= Math.floor(h5);

      h6 = (double) indexArray[5] / Q;
      h6 -= Math.floor(h6);


      // Whether the quotient set passes the centering test of computeSpots; the number of odd
      // indices has the parity of their sum.
      int oddCount = 0;
      // Integer division truncates, but it is exact here whenever the set is fully divisible, the
      // only case that matters.
      for (int i = 0; i < 6; i++) if (isOdd(indexArray[i] / Q)) oddCount++;
      boolean quotientAllowed = (latticeType == 1)
        | (latticeType == 2 & (oddCount == 0 | oddCount == (symmetryType == 4 ? 6 : 5)))
        | (latticeType == 3 & !isOdd(oddCount));

      if((( h1 == 0 ) & ( h2 == 0 ) & ( h3 == 0) &
          ( h4 == 0 ) & ( h5 == 0 ) & ( h6 == 0)) & quotientAllowed) return false;

    }

  // No common factor qualified, so the index set is the shortest one along its direction.
  return true;

  }


  /**
   * Tries every index set in a cube of side 2·maxOrder+1, with the sixth index fixed at 0 below
   * icosahedral. That is 243 sets for order 1 in five indices and 729 in six. Each set is
   * filtered, rotated into the lab frame and, if it lands on the film, stored as a spot.
   */
  public void computeSpots()
  {

    boolean reflectionOK = true;
    double  qLength      = 0;
    double  dLength      = 0;
    double  theta        = 0;
    // Pixels per unit tangent. For a plot 400 px wide it is 400/200·50/60, about 1.67.
    float   xScaleAngle  = (float) plot.size().width / 200 * fsd / displayScale;

    String    idxLabel;

    int maxIndex = 0;

    // Only icosahedral iterates the sixth index. Otherwise maxIndex stays 0 and hkl[5] is always
    // 0.
    if (symmetryType == 4) maxIndex = maxOrder;


    // Resets the store. Spots are written from index 0 again, over old entries.
    spotCount = -1;


    // -------------   cycle through the (hkl) ------

    for (hkl[0] = -maxOrder; hkl[0] <= maxOrder; hkl[0]++)


    for (hkl[1] = -maxOrder; hkl[1] <= maxOrder; hkl[1]++)


    for (hkl[2] = -maxOrder; hkl[2] <= maxOrder; hkl[2]++)


    for (hkl[3] = -maxOrder; hkl[3] <= maxOrder; hkl[3]++)


    for (hkl[4] = -maxOrder; hkl[4] <= maxOrder; hkl[4]++)


    for (hkl[5] = -maxIndex;    hkl[5] <= maxIndex;    hkl[5]++)
    {

    // The all-zero set is the origin, not a reflection, so it is skipped entirely.
    boolean anyIndexNotZero = false;

    for (int i = 0; i < 6; i++)
    {
      if ( hkl[i] != 0 ) anyIndexNotZero = true;
    }

    if (anyIndexNotZero == true)
    {

    reflectionOK = false;

    // check for allowed reflections (lattice, centering, extinction)

     if (latticeType == 1)
     reflectionOK = true;

     else if (latticeType == 2)
     {
       // Face-centered keeps index sets that are all even or all odd. The sixth index, fixed
       // at 0 unless icosahedral, then takes no part in the all-odd test.
       if      (
                 !isOdd(hkl[0]) &
                 !isOdd(hkl[1]) &
                 !isOdd(hkl[2]) &
                 !isOdd(hkl[3]) &
                 !isOdd(hkl[4]) &
                 !isOdd(hkl[5])
               ) reflectionOK = true;

       // Below icosahedral hkl[5] is 0 and therefore even, so its parity is ignored.
       if      (
                 isOdd(hkl[0]) &
                 isOdd(hkl[1]) &
                 isOdd(hkl[2]) &
                 isOdd(hkl[3]) &
                 isOdd(hkl[4]) &
                 (isOdd(hkl[5]) | symmetryType != 4)
               ) reflectionOK = true;
     }

     else if (latticeType == 3)
     {
       // Body-centered keeps sets with an even index sum. For example, (1,1,0,0,0,0) passes and
       // (1,0,0,0,0,0) does not.
       if(!isOdd(hkl[0]+hkl[1]+hkl[2]+hkl[3]+hkl[4]+hkl[5]))
       { reflectionOK = true; }
     }

    // The multiples test runs only for sets that passed centering.
    if (reflectionOK == true)
    reflectionOK = isAllowedReflection(hkl);

    // Converted even for rejected sets, because qLength is needed below.
    lattice.latticeCoords(hkl, qVector, qPerp);

    qLength = length(qPerp);

    // With the default maxQ of 3, any set whose qPerp is longer than 3 is dropped.
    if (qLength > maxQ) reflectionOK = false;

    // check if d value is in correct interval

    if (reflectionOK == true)
    {
      // d is the reciprocal of the qVector length. The maxQ test above uses qPerp instead.
      dLength = 1 / length(qVector);
      // With the defaults, d must lie between about 0.207 Å and 4.09 Å.
      if ((dLength < minD) | (dLength > maxD)) reflectionOK = false;
    }


    //   rotate into the lab frame and compute theta

    if (reflectionOK == true)
    {
      // Rotates a copy into reciprocalVector and normalizes it there, so qVector is left for the
      // next iteration to overwrite.
      applyRotation(qVector);
      normalize(reciprocalVector, reciprocalVector);

      // Folds the polar angle from +z into 0..π/2. The abs guards against a slightly negative 1−z²
      // from rounding.
      if   (reciprocalVector[2] != 0)
      theta  =  Math.atan (Math.sqrt(Math.abs(1 - square(reciprocalVector[2])))
                                     /
                                     Math.abs(reciprocalVector[2])
           );

      else theta = pi / 2;

      if (reciprocalVector[2] < 0)  theta = pi - theta;
      // Turns the polar angle into the angle between q and the x–y plane. For z = ±0.2 the polar
      // angle is 78.46° or 101.54°, and both give theta 11.54°.
      theta = Math.abs(pi / 2 - theta);

      // transmission geometry: theta from 2° to 25°

      if ((laueTransmission              ) & (theta / degToRad >   25)) reflectionOK = false;
      // For theta exactly 90° (q along z), both this window and the back-reflection window reject
      // the spot. The x–y projection below therefore never has zero length.
      if ((laueTransmission              ) & (theta / degToRad <    2)) reflectionOK = false;

      // back reflection geometry: theta from 65° to 89°

      if ((!laueTransmission)               & (theta / degToRad <   65)) reflectionOK = false;
      if ((!laueTransmission)               & (theta / degToRad >   89)) reflectionOK = false;

      // For S entries only: transmission spots need q pointing toward −z, back reflection toward
      // +z.
      if (!yBased)
      {
        if   ((laueTransmission) & (reciprocalVector[2] >= 0)) reflectionOK = false;
        if   ((!laueTransmission) & (reciprocalVector[2] <= 0)) reflectionOK = false;

        // Bragg wavelength for this d and angle. For d = 2 Å and theta 11.54° it is 4·0.2 = 0.8 Å,
        // inside 0.413 to 2 Å at 30 kV.
        double l = 2 * dLength * Math.sin(theta);

        if ((laueTransmission) & ((l < minWavelength) | (l > maxWavelength))) reflectionOK = false;

      }
    }


    // At most maxSpots spots are kept. Accepted sets beyond that are dropped without notice.
    if   (   ( reflectionOK & (spotCount < maxSpots - 1 )    )   )
    {
      spotCount++;
      spotD[spotCount]        = dLength;

      // Digits are joined with no separator, so (1,-1,0,0,0) becomes "1-1000".
      idxLabel                = Integer.toString(hkl[0]) +
                                Integer.toString(hkl[1]) +
                                Integer.toString(hkl[2]) +
                                Integer.toString(hkl[3]) +
                                Integer.toString(hkl[4]);

      if (symmetryType == 4)
      idxLabel                = idxLabel + Integer.toString(hkl[5]);

      indexLabels[spotCount]  = idxLabel;

      // Only the direction in the film plane is kept. The radius comes from theta below.
      reciprocalVector[2] = 0;  // normalize to 2D and project to x-y plane

      normalize(reciprocalVector, reciprocalVector);

      double xScaled = reciprocalVector[0] * xScaleAngle;
      double yScaled = reciprocalVector[1] * xScaleAngle;

      // Tracked only over accepted spots.
      if (qLength > qclauegram.maxQi) qclauegram.maxQi = qLength;

      // report all spots in table


      if (reporting)
      reportArea.append
      (
        padRight(indexLabels[spotCount],13)     +
        padRight(formatNumber(dLength), 10)     +
        padRight(formatNumber(qLength), 10)     +
        padRight(formatNumber(theta/degToRad), 10)    + "\n"
      );

      // The radial distance is tan(2θ) times the scale. At theta 11.54° that is tan(23.08°), about
      // 0.426.
      if (laueTransmission)
      {
      spotData[spotCount][0]  = tan(2 * theta) * xScaled;
      spotData[spotCount][1]  = tan(2 * theta) * yScaled;
      spotData[spotCount][2]  = theta/degToRad;
      spotData[spotCount][3]  = qLength;
      }

      if (!laueTransmission)
      {
      // For theta 65–89°, 2θ is 130–178°, so tan(π−2θ) is positive. At 70° it is tan(40°), about
      // 0.839.
      spotData[spotCount][0]  = tan( pi - 2 * theta) * xScaled;
      spotData[spotCount][1]  = tan( pi - 2 * theta) * yScaled;
      spotData[spotCount][2]  = theta/degToRad;
      spotData[spotCount][3]  = qLength;
      }

    }

    }

    }
  }


  public void recompute()
  {
    // The header is written before computing, so a run without reporting leaves only the header.
    reportArea.setText
    ("  indices      d         qi       theta\n-----------------------------------------\n");

    // Order matters: readInputs allocates arrays and builds the Lattice, computeOrientation needs
    // unitOrientation, and computeSpots needs rotation.
    readInputs();
    computeOrientation();
    computeSpots();

    computed = true;

    // Set to -1 because the spot list has just been rebuilt.
    plot.selectedIndex = -1;
    plot.repaint();
  }



  /**
   * Old-style AWT dispatch. Returning true marks an event handled; returning false lets default
   * handling continue.
   */
  public boolean handleEvent(Event e)
  {
    // The controls act on a selection, a press or a scroll; their focus events pass on.
    if (e.id != Event.ACTION_EVENT && !(e.target instanceof Scrollbar)) return false;

    // A symmetry change only resets the orientation text to five indices, or six for icosahedral,
    // to match what readInputs will read. Nothing is recomputed until EXECUTE.
    if (e.target == symmetryChoice)
    {
      if (symmetryChoice.getSelectedItem() == "S: octagonal")
          orientationField.setText("0 0 0 0 1");
      if (symmetryChoice.getSelectedItem() == "S: decagonal")
          orientationField.setText("0 0 0 0 1");
      if (symmetryChoice.getSelectedItem() == "S: dodecagonal")
          orientationField.setText("0 0 0 0 1");
      if (symmetryChoice.getSelectedItem() == "S: icosahedral")
          orientationField.setText("0 0 0 0 0 1");

      if (symmetryChoice.getSelectedItem() == "Y: octagonal")
          orientationField.setText("0 0 0 0 1");
      if (symmetryChoice.getSelectedItem() == "Y: decagonal")
          orientationField.setText("0 0 0 0 1");
      if (symmetryChoice.getSelectedItem() == "Y: dodecagonal")
          orientationField.setText("0 0 0 0 1");
      if (symmetryChoice.getSelectedItem() == "Y: icosahedral")
          orientationField.setText("0 0 0 0 0 1");

    return true;
    }

    // Display options only update the static flags and repaint, leaving the stored spots in place.
    if (e.target == indexChoice)
    {
      if (indexChoice.getSelectedItem() == "show indices")
           showIndices = true;
      else showIndices = false;

      plot.repaint();
      return true;
    }


    if (e.target == radiusChoice)
    {
      if (radiusChoice.getSelectedItem() == "spot radius 1")
           spotRadius = 1;

      if (radiusChoice.getSelectedItem() == "spot radius 2")
           spotRadius = 2;

      if (radiusChoice.getSelectedItem() == "spot radius 3")
           spotRadius = 3;

      if (radiusChoice.getSelectedItem() == "radii  ~1/qi")
           spotRadius = 4;

      plot.repaint();
      return true;
    }

    if (e.target == flipChoice)
    {
      if (flipChoice.getSelectedItem() == "default X")  flipX = false;
      else flipX = true;

      plot.repaint();
      return true;
    }

    // Any scrollbar event, not only action events, reaches this point through the filter at the
    // top.
    if (e.target instanceof Scrollbar)
    {
      scrollValue = scrollbar.getValue();
      plot.repaint();
      return true;
    }

    // EXECUTE is the only control here that recomputes spots.
    if (e.target == executeButton)
    {
      recompute();
      return true;
    }

    // Other targets, including the list button with its own listener, are passed on.
    return false;

  }



   /**
    * Standalone entry point. With no applet host, init is called by hand before the applet is
    * placed in a Frame.
    */
   public static void main(String args[])
  {
    Frame frame = new Frame("JAVA QC-LAUEGRAMS 1.1 - October 2001");
    frame.addWindowListener
    (new WindowAdapter()
    {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    }
    );

    qclauegram qc_calc = new qclauegram();

    qc_calc.init();

    frame.resize(670, 570);
    frame.add("Center", qc_calc);
    frame.show();
  }


  /**
   * For example, ("1-1000", 13) gains seven spaces; a 15-character string is cut to 13.
   */
  String padRight(String s, int number)
  {
  // returns String with requested length: truncated if too long,
  // otherwise padded with white spaces

    if (s.length() <= number)
    {
      while (s.length() < number)
      s = s + " ";

      return s;
    }

    else
    {
    s = s.substring(0, number);
    return s;
    }

  }

  /**
   * Whole values print with no decimals, so 2.0 gives "2". Others get at most three decimals, so
   * 0.20663 gives "0.207".
   */
  public static String formatNumber(double value)
  {
    NumberFormat nfDec = new DecimalFormat("#####0.###");

    if ((value % 1) != 0)
    return nfDec.format((float) value);

    else
    return Integer.toString((int) value);
  }

  /**
   * Works only after init has created fsdLabel.
   */
  public static void setLabelText(String s)
  {
    fsdLabel.setText(s);
  }

}
