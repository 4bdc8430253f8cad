/*
 * Draws a zoomable grid and the computed spots held in qclauegram's state, and lets a mouse click
 * select the nearest spot to show its details. paint and update both render drawScene into a fresh
 * offscreen image and copy it to the screen. handleEvent stores the click position, calls
 * findNearestReflection when qclauegram.computed is set, and repaints. findNearestReflection reads
 * centerX and centerY as last set by drawScene and records selectedIndex and selectedLabel, which
 * the next drawScene highlights.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

class ReflectionPlot extends Canvas {
	Graphics plotGraphics;
	double degToRad = 0.017453293;
	int mouseX;
	int mouseY;
	Image bufferImage;
	Graphics bufferGraphics;
	int centerX;
	int centerY;
	int spare;
	/**
	 * No spot index matches this value until a click chooses one, so nothing is highlighted at
	 * first.
	 */
	int selectedIndex = 99999;
	String selectedLabel;

	/**
	 * Converts centre and radius to the bounding box drawOval expects; the int casts truncate
	 * fractions.
	 */
	public void drawCircle(Graphics graphics, double x, double y, double r) {
		graphics.drawOval((int)(x-r),(int)(y-r),(int)(2*r),(int)(2*r));
	}

	public void fillCircle(Graphics graphics, double x, double y, double r) {
		graphics.fillOval((int)(x-r),(int)(y-r),(int)(2*r),(int)(2*r));
	}

	public void drawScene(Graphics graphics) {
		double selX = -10;
		double selY = -10;
		centerX = (size().width)/2;
		centerY = (size().height)/2;
		int selRadius = 0;
		int x1Sign;
		if(qclauegram.flipX) {
			x1Sign = -1;
		} else {
			x1Sign = 1;
		}
		graphics.setColor(Color.black);
		graphics.fillRect(0,0,size().width,size().height);
		// Half-width of the zoomed square in pixels: with a 400-pixel-wide canvas and scrollValue
		// 50, 200·50/100.0 = 100.
		int gridHalf = (int)((size().width)/2*qclauegram.scrollValue/100.0);
		graphics.setColor(Color.darkGray);
		graphics.drawLine(centerX-gridHalf,0,centerX-gridHalf,size().height);
		graphics.drawLine(centerX+gridHalf,0,centerX+gridHalf,size().height);
		graphics.drawLine(0,centerY-gridHalf,size().width,centerY-gridHalf);
		graphics.drawLine(0,centerY+gridHalf,size().width,centerY+gridHalf);
		graphics.setColor(new Color(0,0,80));
		fillCircle(graphics,centerX,centerY,5);
		double ticksOffset;
		for(int h = 0;h<=6;h++) {
			// h*width/2/6 is integer arithmetic, so it truncates before the zoom is applied. With
			// width 400, h = 1 gives 33 rather than 33.33, and h = 6 gives 200, matching gridHalf
			// at scrollValue 100.
			ticksOffset = h*(size().width)/2/6*qclauegram.scrollValue/100.0;
			double ticksHalf = (size().width)/2*qclauegram.scrollValue/100.0;
			graphics.drawLine((int)(centerX-ticksOffset),(int)(centerY-ticksHalf),(int)(centerX-ticksOffset),(int)(centerY+ticksHalf));
			graphics.drawLine((int)(centerX+ticksOffset),(int)(centerY-ticksHalf),(int)(centerX+ticksOffset),(int)(centerY+ticksHalf));
			graphics.drawLine((int)(centerX-ticksHalf),(int)(centerY+ticksOffset),(int)(centerX+ticksHalf),(int)(centerY+ticksOffset));
			graphics.drawLine((int)(centerX-ticksHalf),(int)(centerY-ticksOffset),(int)(centerX+ticksHalf),(int)(centerY-ticksOffset));
		}
		graphics.setColor(Color.gray);
		graphics.drawRect(centerX-gridHalf,centerY-gridHalf,gridHalf+gridHalf,gridHalf+gridHalf);
		graphics.setColor(Color.cyan);
		graphics.drawRect(0,0,(size().width)-1,(size().height)-1);
		// Draws short tick marks along all four edges at the same offsets as the grid lines.
		for(int h = 0;h<=6;h++) {
			ticksOffset = h*(size().width)/2/6*qclauegram.scrollValue/100.0;
			int tickLeft = 0;
			graphics.drawLine((int)(centerX+ticksOffset),tickLeft,(int)(centerX+ticksOffset),tickLeft+3);
			graphics.drawLine((int)(centerX-ticksOffset),tickLeft,(int)(centerX-ticksOffset),tickLeft+3);
			graphics.drawLine(tickLeft,(int)(centerY+ticksOffset),tickLeft+3,(int)(centerY+ticksOffset));
			graphics.drawLine(tickLeft,(int)(centerY-ticksOffset),tickLeft+3,(int)(centerY-ticksOffset));
			int tickBottom = size().height;
			graphics.drawLine((int)(centerX+ticksOffset),tickBottom,(int)(centerX+ticksOffset),tickBottom-3);
			graphics.drawLine((int)(centerX-ticksOffset),tickBottom,(int)(centerX-ticksOffset),tickBottom-3);
			int tickRight = size().width;
			graphics.drawLine(tickRight,(int)(centerY+ticksOffset),tickRight-3,(int)(centerY+ticksOffset));
			graphics.drawLine(tickRight,(int)(centerY-ticksOffset),tickRight-3,(int)(centerY-ticksOffset));
		}
		graphics.drawString("(C) Alex Sample",(size().width)-100,(size().height)-10);
		// spotCount is the last index, hence the +1 here and the <= loops.
		graphics.drawString(""+(qclauegram.spotCount+1)+" reflections, zoom="+qclauegram.formatNumber(qclauegram.scrollValue/100.0),10,(size().height)-10);
		if(qclauegram.computed) {
			for(int s = 0;s<=qclauegram.spotCount;s++) {
				// Spot coordinates are multiplied by scrollValue to get pixels. y is subtracted
				// from centerY because screen y grows downward, and x1Sign mirrors x when flipX is
				// set.
				double scaledX = x1Sign*qclauegram.spotData[s][0]*qclauegram.scrollValue;
				double scaledY = qclauegram.spotData[s][1]*qclauegram.scrollValue;
				int spotRadius = qclauegram.spotRadius;
				int gray = 255;
				// radius 4 means: size and brightness follow the spot intensity
				if (spotRadius == 4) {
					// A larger qi gives a smaller, darker spot: qi = maxQi/2 yields radius 2 and
					// gray 135, and qi = maxQi yields radius 0 and gray 15.
					spotRadius = (int)(4.0/qclauegram.maxQi*(qclauegram.maxQi-qclauegram.spotData[s][3]));
					gray = (int)(255.0 - 240.0*qclauegram.spotData[s][3]/qclauegram.maxQi);
				}
				graphics.setColor(new Color(gray,gray,gray));
				fillCircle(graphics,centerX+scaledX,centerY-scaledY,spotRadius);
				if(qclauegram.showIndices) {
					graphics.setColor(Color.green);
					graphics.drawString(qclauegram.indexLabels[s],(int)(centerX+scaledX),(int)(centerY-scaledY));
				}
                                // Remembers where the selected spot was drawn and prints its
                                // details at the top left.
                                if (s == selectedIndex) {
					selX = centerX + scaledX;
					selY = centerY - scaledY;
					selRadius = spotRadius;
                                        double smValue;
                                        if(qclauegram.spotData[s][2]/degToRad<45) {
                                                smValue = 50*qclauegram.tan(2*qclauegram.spotData[s][2]*degToRad);
                                        } else {
                                                smValue = 50*qclauegram.tan((180-2*qclauegram.spotData[s][2])*degToRad);
                                        }
                                        graphics.setColor(Color.yellow);
                                        graphics.drawString(selectedLabel,20,20);
                                        graphics.setColor(Color.green);
                                        graphics.drawString("d  = "+qclauegram.formatNumber(qclauegram.spotD[s])+" A",20,35);
                                        graphics.drawString("th = "+qclauegram.formatNumber(qclauegram.spotData[s][2])+" deg",20,45);
                                        graphics.drawString("qi = "+qclauegram.formatNumber(qclauegram.spotData[s][3]),20,55);
                                        graphics.drawString("sm = "+qclauegram.formatNumber(Math.abs(smValue))+" mm",20,65);
				}
			}
		}
		// Drawn after all spots so the highlight sits on top; with no selection it is a zero-size
		// fill at (-10,-10).
		graphics.setColor(Color.green);
		fillCircle(graphics,selX,selY,selRadius);
	}

	public void init() {
		plotGraphics = getGraphics();
	}

	/**
	 * A new image the size of the canvas is made on every call, so a resize needs no extra
	 * handling. The background is not cleared on screen first, so the whole frame appears at once.
	 */
	public void update(Graphics graphics) {
		Dimension dimension = size();
		bufferImage = createImage(dimension.width,dimension.height);
		bufferGraphics = bufferImage.getGraphics();
		drawScene(bufferGraphics);
		bufferGraphics.dispose();
		graphics.drawImage(bufferImage,0,0,this);
	}

	public void paint(Graphics graphics) {
		update(graphics);
	}

	/**
	 * Uses the same position formula as drawScene, so the two must change together. Only distances
	 * under 1000 pixels compete, and ties keep the earlier spot; if every spot is farther away,
	 * spot 0 is selected.
	 */
	private void findNearestReflection() {
                int nearest = 0;
		double bestDist = 1000.0;
		double spotX = 0;
		double spotY = 0;
		double dx = 0;
		double dy = 0;
		int x1Sign;
		if(qclauegram.flipX) {
			x1Sign = -1;
		} else {
			x1Sign = 1;
		}
		for(int s = 0;s<=qclauegram.spotCount;s++) {
			spotX = centerX + x1Sign*qclauegram.spotData[s][0]*qclauegram.scrollValue;
			spotY = centerY - qclauegram.spotData[s][1]*qclauegram.scrollValue;
                        dx = Math.abs(spotX-mouseX);
                        dy = Math.abs(spotY-mouseY);
                        double spotDist = dx*dx + dy*dy;
                        if(spotDist>0) {
				spotDist = Math.sqrt(spotDist);
                        }
                    	if(spotDist < bestDist) {
				bestDist = spotDist;
                      		nearest = s;
                	}
		}
                selectedLabel = qclauegram.indexLabels[nearest];
                selectedIndex = nearest;
        }

	/**
	 * Only mouse-down is consumed; returning false for other events lets AWT handle them. The
	 * repaint runs even when nothing has been computed.
	 */
	public boolean handleEvent(Event event) {
		if (event.id == Event.MOUSE_DOWN) {
			mouseX = event.x;
			mouseY = event.y;
                        if(qclauegram.computed) {
				findNearestReflection();
                        }
                        repaint();
			return true;
		} else {
			return false;
		}
	}
}
