/**
 * Builds a pair of square basis matrices for one of four lattice types and uses them to map
 * integer index vectors to two groups of coordinates. The constructor stores the scales and mode,
 * sets degToRad, then calls init. init fills four candidate matrices through cosMultiple and
 * sinMultiple using the shared angleStep, copies the one chosen by latticeType into directLattice,
 * and derives reciprocalLattice with copyMatrix or transposeMatrix plus invertMatrix.
 * latticeCoords and latticeCoordsTransposed read reciprocalLattice, so their output depends on
 * init having run. printLattices writes both matrices out for inspection.
 */
class Lattice {
	/**
	 * Allocated 6×6 by the constructor. init fills its leading dimension×dimension block; without
	 * cubicUnits it is then replaced by a new dimension×dimension array holding an inverse.
	 */
	double[][] directLattice;
	/**
	 * Replaced in init by a new dimension×dimension array: the inverse of directLattice with
	 * cubicUnits, otherwise the transpose of the matrix init built.
	 */
	double[][] reciprocalLattice;
	/**
	 * Set to 5 for lattice types 1 to 3 and 6 for type 4; it sets how much of each matrix is
	 * filled, printed and inverted.
	 */
	int dimension;
	/**
	 * Chooses the candidate matrix in init: 1 takes the 45-degree set, 2 the 72-degree set, 3 the
	 * 30-degree set and 4 the six-row set; any other value copies none of them.
	 */
	int latticeType;
	double degToRad;
	/**
	 * Shared step read by cosMultiple and sinMultiple. init overwrites it before building each
	 * candidate matrix, so the order of those assignments matters.
	 */
	double angleStep;
	double twoOverRootFive;
	double oneOverRootFive;
	/**
	 * Holds aScale; both coordinate methods multiply the y outputs by it when scaled is true.
	 */
	double axisRatio;
	double cLength;
	double tiltAngle;
	double sinTilt;
	double cosTilt;
	/**
	 * Copy of cubicUnits; it gates the axisRatio scaling of the y outputs.
	 */
	boolean scaled;
	/**
	 * Cosine of i whole steps of angleStep; with angleStep at 72 degrees, cosMultiple(2) is cos
	 * 144° ≈ -0.809.
	 */
	double cosMultiple(int i) {
		return Math.cos(i*angleStep);
	}
	double sinMultiple(int i) {
		return Math.sin(i*angleStep);
	}
	/**
	 * Prints the leading dimension×dimension block of both matrices row by row to standard output,
	 * after message.
	 */
	public void printLattices(String message) {
		System.out.println("\n"+message+"\ndirect lattice: ");
		for(byte i = 0;i<dimension;i++) {
			for(byte j = 0;j<dimension;j++) {
				System.out.print(directLattice[i][j]);
				System.out.print(" ");
			}
			System.out.println(" ");
		}
		System.out.println("\nreciprocal lattice: ");
		for(byte i = 0;i<dimension;i++) {
			for(byte j = 0;j<dimension;j++) {
				System.out.print(reciprocalLattice[i][j]);
				System.out.print(" ");
			}
			System.out.println(" ");
		}
	}
	/**
	 * Multiplies reciprocalLattice by the integer vector (row i of the matrix dotted with vector)
	 * and splits the result into three x and three y values. vector needs dimension entries, and x
	 * and y need at least three.
	 */
	public void latticeCoords(int[] vector, double[] x, double[] y) {
		double[] tmp = new double[6];
		// Types 1 to 3 use five components: components 0, 1 and 4 go to x, components 2 and 3 go
		// to y, and y[2] is fixed at zero. For example, vector = (1,0,0,0,0) returns column 0 of
		// the matrix, spread this way.
		if(latticeType < 4) {
			for(byte i = 0;i<5;i++) {
				for(byte j = 0;j<5;j++) {
					tmp[i] += reciprocalLattice[i][j] * vector[j];
				}
			}
			x[0] = tmp[0];
			y[0] = tmp[2];
			x[1] = tmp[1];
			y[1] = tmp[3];
			x[2] = tmp[4];
			y[2] = 0.0;
			// In cubic-unit mode the y values are stretched by axisRatio; x[2] is left unscaled.
			if(scaled) {
				y[0] = y[0]*axisRatio;
				y[1] = y[1]*axisRatio;
			}
		} else {
			// Type 4 uses all six components: the first three go to x and the last three to y.
			for(byte i = 0;i<6;i++) {
				for(byte j = 0;j<6;j++) {
					tmp[i] = tmp[i] + reciprocalLattice[i][j] * vector[j];
				}
			}
			x[0] = tmp[0];
			y[0] = tmp[3];
			x[1] = tmp[1];
			y[1] = tmp[4];
			x[2] = tmp[2];
			y[2] = tmp[5];
			if(scaled) {
				y[0] = y[0]*axisRatio;
				y[1] = y[1]*axisRatio;
				y[2] = y[2]*axisRatio;
			}
		}	
	}
	/**
	 * Same split as latticeCoords, but multiplies by the transpose of reciprocalLattice, so vector
	 * = (1,0,0,0,0) yields row 0 instead of column 0.
	 */
	public void latticeCoordsTransposed(int[] vector, double[] x, double[] y) {
		double[] tmp = new double[6];
		if(latticeType < 4) {
			for(byte i = 0;i<6;i++) {
				tmp[i] = 0.0;
			}
			for(byte i = 0;i<5;i++) {
				for(byte j = 0;j<5;j++) {
					// The [j][i] index order is what makes this the transpose product.
					tmp[i] = tmp[i] + reciprocalLattice[j][i] * vector[j];
				}
			}
			x[0] = tmp[0];
			y[0] = tmp[2];
			x[1] = tmp[1];
			y[1] = tmp[3];
			x[2] = tmp[4];
			y[2] = 0.0;
			if(scaled) {
				y[0] = y[0]*axisRatio;
				y[1] = y[1]*axisRatio;
			}
		} else {
			for(byte i = 0;i<6;i++) {
				tmp[i] = 0.0;
			}
			for(byte i = 0;i<6;i++) {
				for(byte j = 0;j<6;j++) {
					tmp[i] = tmp[i] + reciprocalLattice[j][i] * vector[j];
				}
			}
			x[0] = tmp[0];
			y[0] = tmp[3];
			x[1] = tmp[1];
			y[1] = tmp[4];
			x[2] = tmp[2];
			y[2] = tmp[5];
			if(scaled) {
				y[0] = y[0]*axisRatio;
				y[1] = y[1]*axisRatio;
				y[2] = y[2]*axisRatio;
			}
		}	
	}
	/**
	 * Returns a fresh n×m array with the leading n×m block of matrix, so a later in-place
	 * inversion leaves the source untouched.
	 */
	public double[][] copyMatrix(double[][] matrix, int n, int m) {
		double[][] tmp = new double[n][m];
		for(int i = 0;i<n;i++) {
			for(int j = 0;j<m;j++) {
				tmp[i][j] = matrix[i][j];
			}
		}
		return tmp;
	}
	/**
	 * Returns a fresh n×m array with tmp[i][j] = matrix[j][i]. Reading matrix[j][i] needs matrix
	 * to have at least m rows and n columns, which holds for the square calls in init.
	 */
	public double[][] transposeMatrix(double[][] matrix, int n, int m) {
		double[][] tmp = new double[n][m];
		for(int i = 0;i<n;i++) {
			for(int j = 0;j<m;j++) {
				tmp[i][j] = matrix[j][i];
			}
		}
		return tmp;
	}
	// Gauss-Jordan elimination with full pivoting; inverts matrix in place and,
	// when solveEquation is non-zero, applies the same steps to vector.
	public int invertMatrix(double[][] matrix, int n, int m, double[] vector, int solveEquation) {
		// ipiv counts how often each column has served as pivot, indx records each step's (row,
		// column) for the unscrambling at the end, and pivot keeps each pivot value. These arrays
		// have n entries while the loops run to m, so n must be at least m.
		int[] ipiv = new int[n];
		int[][] indx = new int[n][2];
		double[] pivot = new double[n];
		int ic = 0;
		int ir = 0;
		int irow = 0;
		int icol = 0;
		double temp = 0.0;
		double determinant = 1.0;
		for(int j = 0;j<m;j++) {
			ipiv[j] = 0;
		}
		for(int i = 0;i<m;i++) {
			double big = 0.0;
			for(int j = 0;j<m;j++) {
				// Searches only the rows and columns not yet pivoted (ipiv 0) for the entry of
				// largest magnitude. Because the test is <=, a later entry wins a tie, and even an
				// all-zero remainder still yields a choice.
				if(ipiv[j] != 1) {
					for(int k = 0;k<m;k++) {
						// A count above 1 means a column was pivoted twice; the method then prints
						// a message and returns early, leaving the matrix only partly reduced.
						if((ipiv[k]-1)>0) {
							System.out.println("escaped INVERSE_MATRIX");
							return 0;
						} else if(ipiv[k]-1<0) {
							if(Math.abs(big) <= Math.abs(matrix[j][k])) {
								big = matrix[j][k];
								irow = j;
								icol = k;
							}
						}
					}
				}
			}
			++ipiv[icol];
			// Swapping rows irow and icol puts the pivot on the diagonal. When an equation is
			// solved, the vector entries are swapped in step, and determinant changes sign.
			if(irow != icol) {
				determinant = -determinant;
				for(int v = 0;v<m;v++) {
					temp = matrix[irow][v];
					matrix[irow][v] = matrix[icol][v];
					matrix[icol][v] = temp;
				}
				if(solveEquation != 0) {
					temp = vector[irow];
					vector[irow] = vector[icol];
					vector[icol] = temp;
				}
			}
			// Records the swap so the final loop can undo it as a column swap.
			indx[i][0] = irow;
			indx[i][1] = icol; 
			// A zero pivot is not guarded, so dividing by it fills the row with infinities or NaN.
			pivot[i] = matrix[icol][icol];
			determinant = determinant*pivot[i];
			// Setting the diagonal to 1 before dividing leaves 1/pivot there, which builds the
			// inverse's entry in place of the identity column.
			matrix[icol][icol] = 1.0;
			for(int k = 0;k<m;k++) {
				matrix[icol][k] = matrix[icol][k]/pivot[i];
			}
			if(solveEquation != 0) {
				vector[icol] = vector[icol]/pivot[i];
			}
			// Eliminates the pivot column from every other row. Zeroing matrix[j][icol] first
			// makes the subtraction store -dum/pivot in that slot, again building the inverse in
			// place.
			for(int j = 0;j<m;j++) {
				if(j != icol) {
					double dum = matrix[j][icol];
					matrix[j][icol] = 0.0;
					for(int k = 0;k<m;k++) {
						matrix[j][k] = matrix[j][k] - matrix[icol][k]*dum;
					}
					if(solveEquation != 0) {
						vector[j] = vector[j] - vector[icol]*dum;
					}
				}
			}
		}
		// Undoes the row swaps by swapping the matching columns in reverse order; a step where
		// irow equalled icol needs no swap. Every completed pass returns 0.
		for(int i = 0;i<m;i++) {
			int l = m-i-1;
			if(indx[l][0] != indx[l][1]) {
				ir = indx[l][0];
				ic = indx[l][1];
				for(int k = 0;k<m;k++) {
					temp = matrix[k][ir];
					matrix[k][ir] = matrix[k][ic];
					matrix[k][ic] = temp;
				}
			}
		}
		return 0;
	}
	/**
	 * Builds all four candidate matrices from either aScale and cScale (cubicUnits) or their
	 * reciprocals, keeps the one for latticeType and derives its companion matrix. degToRad must
	 * already be set, as the constructor does, or every angleStep is zero.
	 */
	public void init(double aScale, double cScale, boolean cubicUnits) {
		double[][] tDirectLatticePnt = new double[6][6];
		double[][] tDirectLatticeHex = new double[6][6];
		double[][] tDirectLatticeSq = new double[6][6];
		double[][] tDirectLatticeI = new double[6][6];
		twoOverRootFive = 2.0/Math.sqrt(5.0);
		oneOverRootFive = 1.0/Math.sqrt(5.0);
		// These reciprocal scales are used only when cubicUnits is false; a zero aScale or cScale
		// gives infinity here.
		double invA = 1.0 / aScale;
		double invC = 1.0 / cScale;
		// tiltAngle = acos(1/sqrt5), about 63.43 deg. So sinTilt = 2/sqrt5 (about 0.894) and cosTilt =
		// 1/sqrt5 (about 0.447), the same values as twoOverRootFive and oneOverRootFive.
		tiltAngle = Math.acos(Math.sqrt(5.0)/5.0);
		sinTilt = Math.sin(tiltAngle);
		cosTilt = Math.cos(tiltAngle);
		if(cubicUnits) {
			// Rows 0–3 use angles of k·45° in columns 0–1 and 3k·45° in columns 2–3. Row 0, for
			// example, is (cos45°, sin45°, cos135°, sin135°) ≈ (0.707, 0.707, -0.707, 0.707)
			// before scaling. Row 4 has only cScale on the diagonal.
			angleStep = 45.0*degToRad;
			tDirectLatticeSq[0][0] = cosMultiple(1);
			tDirectLatticeSq[1][0] = cosMultiple(2);
			tDirectLatticeSq[2][0] = cosMultiple(3);
			tDirectLatticeSq[3][0] = cosMultiple(4);
			tDirectLatticeSq[0][1] = sinMultiple(1);
			tDirectLatticeSq[1][1] = sinMultiple(2);
			tDirectLatticeSq[2][1] = sinMultiple(3);
			tDirectLatticeSq[3][1] = sinMultiple(4);
			tDirectLatticeSq[0][2] = cosMultiple(3);
			tDirectLatticeSq[1][2] = cosMultiple(6);
			tDirectLatticeSq[2][2] = cosMultiple(9);
			tDirectLatticeSq[3][2] = cosMultiple(12);
			tDirectLatticeSq[0][3] = sinMultiple(3);
			tDirectLatticeSq[1][3] = sinMultiple(6);
			tDirectLatticeSq[2][3] = sinMultiple(9);
			tDirectLatticeSq[3][3] = sinMultiple(12);
			tDirectLatticeSq[4][4] = cScale;
			// Only the 4×4 block is scaled by aScale; the [4][4] entry keeps cScale.
			for(byte i = 0;i<4;i++) {
				for(byte j = 0;j<4;j++) {
					tDirectLatticeSq[i][j] = tDirectLatticeSq[i][j] * aScale;
				}
			}
			angleStep = 72.0*degToRad;
			// Subtracting 1 from each cosine shifts the 72-degree vectors; row 0 starts with
			// cos72° - 1 ≈ -0.691.
			tDirectLatticePnt[0][0] = cosMultiple(1) - 1.0;
			tDirectLatticePnt[1][0] = cosMultiple(2) - 1.0;
			tDirectLatticePnt[2][0] = cosMultiple(3) - 1.0;
			tDirectLatticePnt[3][0] = cosMultiple(4) - 1.0;
			tDirectLatticePnt[0][1] = sinMultiple(1);
			tDirectLatticePnt[1][1] = sinMultiple(2);
			tDirectLatticePnt[2][1] = sinMultiple(3);
			tDirectLatticePnt[3][1] = sinMultiple(4);
			tDirectLatticePnt[0][2] = cosMultiple(2) - 1.0;
			tDirectLatticePnt[1][2] = cosMultiple(4) - 1.0;
			tDirectLatticePnt[2][2] = cosMultiple(6) - 1.0;
			tDirectLatticePnt[3][2] = cosMultiple(8) - 1.0;
			tDirectLatticePnt[0][3] = sinMultiple(2);
			tDirectLatticePnt[1][3] = sinMultiple(4);
			tDirectLatticePnt[2][3] = sinMultiple(6);
			tDirectLatticePnt[3][3] = sinMultiple(8);
			tDirectLatticePnt[4][4] = cScale;
			for(byte i = 0;i<4;i++) {
				for(byte j = 0;j<4;j++) {
					// The 72-degree block is further scaled by 2/sqrt5 ≈ 0.894.
					tDirectLatticePnt[i][j] = tDirectLatticePnt[i][j]*aScale*twoOverRootFive;
				}
			}
			angleStep = 30.0*degToRad;
			// The 30-degree set starts at step -1, so row 0 begins (cos(-30°), sin(-30°)) ≈
			// (0.866, -0.5) and row 1 is (1, 0).
			tDirectLatticeHex[0][0] = cosMultiple(-1);
			tDirectLatticeHex[1][0] = cosMultiple(0);
			tDirectLatticeHex[2][0] = cosMultiple(3);
			tDirectLatticeHex[3][0] = cosMultiple(4);
			tDirectLatticeHex[0][1] = sinMultiple(-1);
			tDirectLatticeHex[1][1] = sinMultiple(0);
			tDirectLatticeHex[2][1] = sinMultiple(3);
			tDirectLatticeHex[3][1] = sinMultiple(4);
			tDirectLatticeHex[0][2] = cosMultiple(1);
			tDirectLatticeHex[1][2] = cosMultiple(6);
			tDirectLatticeHex[2][2] = cosMultiple(9);
			tDirectLatticeHex[3][2] = cosMultiple(14);
			tDirectLatticeHex[0][3] = sinMultiple(1);
			tDirectLatticeHex[1][3] = sinMultiple(6);
			tDirectLatticeHex[2][3] = sinMultiple(9);
			tDirectLatticeHex[3][3] = sinMultiple(14);
			tDirectLatticeHex[4][4] = cScale;
			for(byte i = 0;i<4;i++) {
				for(byte j = 0;j<4;j++) {
					// Scaled by aScale·2/sqrt3 ≈ 1.155·aScale.
					tDirectLatticeHex[i][j] = tDirectLatticeHex[i][j] * aScale * 2.0/Math.sqrt(3.0);
				}
			}
			// Six rows: row 0 is (0, 0, 1, 0, 0, 1). Rows 1–5 use steps 2–6 of 72° in columns 0–1
			// and doubled steps in columns 3–4, each weighted by 2/sqrt5, with +1/sqrt5 in column
			// 2 and -1/sqrt5 in column 5.
			angleStep = 72.0*degToRad;
			tDirectLatticeI[0][0] = 0.0;
			tDirectLatticeI[1][0] = cosMultiple(2)*twoOverRootFive;
			tDirectLatticeI[2][0] = cosMultiple(3)*twoOverRootFive;
			tDirectLatticeI[3][0] = cosMultiple(4)*twoOverRootFive;
			tDirectLatticeI[4][0] = cosMultiple(5)*twoOverRootFive;
			tDirectLatticeI[5][0] = cosMultiple(6)*twoOverRootFive;
			tDirectLatticeI[0][1] = 0.0;
			tDirectLatticeI[1][1] = sinMultiple(2)*twoOverRootFive;
			tDirectLatticeI[2][1] = sinMultiple(3)*twoOverRootFive;
			tDirectLatticeI[3][1] = sinMultiple(4)*twoOverRootFive;
			tDirectLatticeI[4][1] = sinMultiple(5)*twoOverRootFive;
			tDirectLatticeI[5][1] = sinMultiple(6)*twoOverRootFive;
			tDirectLatticeI[0][2] = 1.0;
			tDirectLatticeI[1][2] = oneOverRootFive;
			tDirectLatticeI[2][2] = oneOverRootFive;
			tDirectLatticeI[3][2] = oneOverRootFive;
			tDirectLatticeI[4][2] = oneOverRootFive;
			tDirectLatticeI[5][2] = oneOverRootFive;
			tDirectLatticeI[0][3] = 0.0;
			tDirectLatticeI[1][3] = cosMultiple(4)*twoOverRootFive;
			tDirectLatticeI[2][3] = cosMultiple(6)*twoOverRootFive;
			tDirectLatticeI[3][3] = cosMultiple(8)*twoOverRootFive;
			tDirectLatticeI[4][3] = cosMultiple(10)*twoOverRootFive;
			tDirectLatticeI[5][3] = cosMultiple(12)*twoOverRootFive;
			tDirectLatticeI[0][4] = 0.0;
			tDirectLatticeI[1][4] = sinMultiple(4)*twoOverRootFive;
			tDirectLatticeI[2][4] = sinMultiple(6)*twoOverRootFive;
			tDirectLatticeI[3][4] = sinMultiple(8)*twoOverRootFive;
			tDirectLatticeI[4][4] = sinMultiple(10)*twoOverRootFive;
			tDirectLatticeI[5][4] = sinMultiple(12)*twoOverRootFive;
			tDirectLatticeI[0][5] = 1.0;
			tDirectLatticeI[1][5] = -oneOverRootFive;
			tDirectLatticeI[2][5] = -oneOverRootFive;
			tDirectLatticeI[3][5] = -oneOverRootFive;
			tDirectLatticeI[4][5] = -oneOverRootFive;
			tDirectLatticeI[5][5] = -oneOverRootFive;
			// Every entry of the six-row set, including the 1.0 ones, is scaled by aScale; unlike
			// the other sets, it has no separate cScale entry.
			for(byte i = 0;i<6;i++) {
				for(byte j = 0;j<6;j++) {
					tDirectLatticeI[i][j] = tDirectLatticeI[i][j]*aScale;
				}
			}
			// dimension is set before the copy, so only the 5×5 or 6×6 block is taken.
			if(latticeType == 4) {
				dimension = 6;
			} else {
				dimension = 5;
			}
			if(latticeType == 1) {
				for(byte i = 0;i<dimension;i++) {
					for(byte j = 0;j<dimension;j++) {
						directLattice[i][j] = tDirectLatticeSq[i][j];
					}
				}
			} else if(latticeType == 2) {
				for(byte i = 0;i<dimension;i++) {
					for(byte j = 0;j<dimension;j++) {
						directLattice[i][j] = tDirectLatticePnt[i][j];
					}
				}
			} else if(latticeType == 3) {
				for(byte i = 0;i<dimension;i++) {
					for(byte j = 0;j<dimension;j++) {
						directLattice[i][j] = tDirectLatticeHex[i][j];
					}
				}
			} else if(latticeType == 4) {
				for(byte i = 0;i<dimension;i++) {
					for(byte j = 0;j<dimension;j++) {
						directLattice[i][j] = tDirectLatticeI[i][j];
					}
				}
			}
		}
		// Reciprocal-scale branch. It keeps the same layout but with unshifted cosines, different
		// angle multiples for the 30-degree and six-row sets, and sinTilt/cosTilt weights, all
		// scaled by invA, with invC on [4][4] where present.
		if(!cubicUnits) {
			angleStep = 45.0*degToRad;
			tDirectLatticeSq[0][0] = cosMultiple(1);
			tDirectLatticeSq[1][0] = cosMultiple(2);
			tDirectLatticeSq[2][0] = cosMultiple(3);
			tDirectLatticeSq[3][0] = cosMultiple(4);
			tDirectLatticeSq[0][1] = sinMultiple(1);
			tDirectLatticeSq[1][1] = sinMultiple(2);
			tDirectLatticeSq[2][1] = sinMultiple(3);
			tDirectLatticeSq[3][1] = sinMultiple(4);
			tDirectLatticeSq[0][2] = cosMultiple(3);
			tDirectLatticeSq[1][2] = cosMultiple(6);
			tDirectLatticeSq[2][2] = cosMultiple(9);
			tDirectLatticeSq[3][2] = cosMultiple(12);
			tDirectLatticeSq[0][3] = sinMultiple(3);
			tDirectLatticeSq[1][3] = sinMultiple(6);
			tDirectLatticeSq[2][3] = sinMultiple(9);
			tDirectLatticeSq[3][3] = sinMultiple(12);
			tDirectLatticeSq[4][4] = invC;
			for(byte i = 0;i<4;i++) {
				for(byte j = 0;j<4;j++) {
					tDirectLatticeSq[i][j] = tDirectLatticeSq[i][j] * invA;
				}
			}
			angleStep = 72.0*degToRad;
			tDirectLatticePnt[0][0] = cosMultiple(1);
			tDirectLatticePnt[1][0] = cosMultiple(2);
			tDirectLatticePnt[2][0] = cosMultiple(3);
			tDirectLatticePnt[3][0] = cosMultiple(4);
			tDirectLatticePnt[0][1] = sinMultiple(1);
			tDirectLatticePnt[1][1] = sinMultiple(2);
			tDirectLatticePnt[2][1] = sinMultiple(3);
			tDirectLatticePnt[3][1] = sinMultiple(4);
			tDirectLatticePnt[0][2] = cosMultiple(3);
			tDirectLatticePnt[1][2] = cosMultiple(6);
			tDirectLatticePnt[2][2] = cosMultiple(9);
			tDirectLatticePnt[3][2] = cosMultiple(12);
			tDirectLatticePnt[0][3] = sinMultiple(3);
			tDirectLatticePnt[1][3] = sinMultiple(6);
			tDirectLatticePnt[2][3] = sinMultiple(9);
			tDirectLatticePnt[3][3] = sinMultiple(12);
			tDirectLatticePnt[4][4] = invC;
			for(byte i = 0;i<4;i++) {
				for(byte j = 0;j<4;j++) {
					tDirectLatticePnt[i][j] = tDirectLatticePnt[i][j] * invA;
				}
			}
			angleStep = 30.0*degToRad;
			tDirectLatticeHex[0][0] = cosMultiple(1);
			tDirectLatticeHex[1][0] = cosMultiple(2);
			tDirectLatticeHex[2][0] = cosMultiple(3);
			tDirectLatticeHex[3][0] = cosMultiple(4);
			tDirectLatticeHex[0][1] = sinMultiple(1);
			tDirectLatticeHex[1][1] = sinMultiple(2);
			tDirectLatticeHex[2][1] = sinMultiple(3);
			tDirectLatticeHex[3][1] = sinMultiple(4);
			tDirectLatticeHex[0][2] = cosMultiple(5);
			tDirectLatticeHex[1][2] = cosMultiple(10);
			tDirectLatticeHex[2][2] = cosMultiple(15);
			tDirectLatticeHex[3][2] = cosMultiple(20);
			tDirectLatticeHex[0][3] = sinMultiple(5);
			tDirectLatticeHex[1][3] = sinMultiple(10);
			tDirectLatticeHex[2][3] = sinMultiple(15);
			tDirectLatticeHex[3][3] = sinMultiple(20);
			tDirectLatticeHex[4][4] = invC;
			for(byte i = 0;i<4;i++) {
				for(byte j = 0;j<4;j++) {
					tDirectLatticeHex[i][j] = tDirectLatticeHex[i][j] * invA;
				}
			}
			angleStep = 72.0*degToRad;
			tDirectLatticeI[0][0] = 0.0;
			tDirectLatticeI[1][0] = cosMultiple(2)*sinTilt;
			tDirectLatticeI[2][0] = cosMultiple(3)*sinTilt;
			tDirectLatticeI[3][0] = cosMultiple(4)*sinTilt;
			tDirectLatticeI[4][0] = cosMultiple(5)*sinTilt;
			tDirectLatticeI[5][0] = cosMultiple(6)*sinTilt;
			tDirectLatticeI[0][1] = 0.0;
			tDirectLatticeI[1][1] = sinMultiple(2)*twoOverRootFive;
			tDirectLatticeI[2][1] = sinMultiple(3)*twoOverRootFive;
			tDirectLatticeI[3][1] = sinMultiple(4)*twoOverRootFive;
			tDirectLatticeI[4][1] = sinMultiple(5)*twoOverRootFive;
			tDirectLatticeI[5][1] = sinMultiple(6)*twoOverRootFive;
			tDirectLatticeI[0][2] = 1.0;
			tDirectLatticeI[1][2] = cosTilt;
			tDirectLatticeI[2][2] = cosTilt;
			tDirectLatticeI[3][2] = cosTilt;
			tDirectLatticeI[4][2] = cosTilt;
			tDirectLatticeI[5][2] = cosTilt;
			tDirectLatticeI[0][3] = 0.0;
			// Columns 3 and 4 use steps 6, 9, ..., 18 (three times the row's step), with a
			// negative sign.
			tDirectLatticeI[1][3] = -cosMultiple(6)*sinTilt;
			tDirectLatticeI[2][3] = -cosMultiple(9)*sinTilt;
			tDirectLatticeI[3][3] = -cosMultiple(12)*sinTilt;
			tDirectLatticeI[4][3] = -cosMultiple(15)*sinTilt;
			tDirectLatticeI[5][3] = -cosMultiple(18)*sinTilt;
			tDirectLatticeI[0][4] = 0.0;
			tDirectLatticeI[1][4] = -sinMultiple(6)*sinTilt;
			tDirectLatticeI[2][4] = -sinMultiple(9)*sinTilt;
			tDirectLatticeI[3][4] = -sinMultiple(12)*sinTilt;
			tDirectLatticeI[4][4] = -sinMultiple(15)*sinTilt;
			tDirectLatticeI[5][4] = -sinMultiple(18)*sinTilt;
			tDirectLatticeI[0][5] = 1.0;
			tDirectLatticeI[1][5] = -cosTilt;
			tDirectLatticeI[2][5] = -cosTilt;
			tDirectLatticeI[3][5] = -cosTilt;
			tDirectLatticeI[4][5] = -cosTilt;
			tDirectLatticeI[5][5] = -cosTilt;
			for(byte i = 0;i<6;i++) {
				for(byte j = 0;j<6;j++) {
					tDirectLatticeI[i][j] = tDirectLatticeI[i][j]*invA;
				}
			}
			if(latticeType == 4) {
				dimension = 6;
			} else {
				dimension = 5;
			}
			if(latticeType == 1) {
				for(byte i = 0;i<dimension;i++) {
					for(byte j = 0;j<dimension;j++) {
						directLattice[i][j] = tDirectLatticeSq[i][j];
					}
				}
			} else if(latticeType == 2) {
				for(byte i = 0;i<dimension;i++) {
					for(byte j = 0;j<dimension;j++) {
						directLattice[i][j] = tDirectLatticePnt[i][j];
					}
				}
			} else if(latticeType == 3) {
				for(byte i = 0;i<dimension;i++) {
					for(byte j = 0;j<dimension;j++) {
						directLattice[i][j] = tDirectLatticeHex[i][j];
					}
				}
			} else if(latticeType == 4) {
				for(byte i = 0;i<dimension;i++) {
					for(byte j = 0;j<dimension;j++) {
						directLattice[i][j] = tDirectLatticeI[i][j];
					}
				}
			}
		}
		// constVec is only a placeholder; with solveEquation 0, invertMatrix never reads it.
		double[] constVec = new double[dimension];
		// With cubicUnits, the built matrix stays as directLattice and its inverse becomes
		// reciprocalLattice.
		if(cubicUnits) {
			reciprocalLattice = copyMatrix(directLattice,dimension,dimension);
			invertMatrix(reciprocalLattice,dimension,dimension,constVec,0);
		} else {
			// Otherwise, the transpose of the built matrix becomes reciprocalLattice, and
			// directLattice is replaced by the inverse of that transpose. Both arrays are now
			// dimension×dimension rather than 6×6.
			reciprocalLattice = transposeMatrix(directLattice,dimension,dimension);
			directLattice = copyMatrix(reciprocalLattice,dimension,dimension);
			invertMatrix(directLattice,dimension,dimension,constVec,0);
		}
	}
	/**
	 * These assignments must come before init, which reads latticeType and degToRad and writes
	 * into the 6×6 directLattice allocated here.
	 */
	public Lattice(int type, double aScale, double cScale, boolean cubicUnits) {
		latticeType = type;
		directLattice = new double[6][6];
		reciprocalLattice = new double[6][6];
		degToRad = Math.PI/180.0D;
		axisRatio = aScale;
		cLength = cScale;
		scaled = cubicUnits;
		init(aScale,cScale,cubicUnits);
	}
}
