/*
 * Draws an analog clock for the current time into a bitmap, with a hand-drawn look.
 * drawAnalogClockPanel first calls InitProc, which rebuilds the bitmap, canvas, paint and work
 * buffers at the quality scale. It then reads skill, thickness, color and board settings from
 * MainWidgetProvider.MyPreferences. Each template (frame, hour marks, two hands) is copied into
 * its work buffer with random shrink and jitter, scaled by quality and turned into a Path by
 * makePathLine. The hands are rotated, then each path is shifted to the clock center and stroked
 * by myDrawPath. All drawing shares one Paint, so myDrawRect and myDrawPath set style, color and
 * width before every draw.
 */
package net.quarera.tomorrow.GraffitiAnalogClock.Free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Calendar;

public final class DrawAnalogClock {
	/**
	 * Half the bitmap edge in template units. The frame template reaches radius 56, which leaves a
	 * 14-unit margin for the random shift, the jitter and the line width.
	 */
	private static final float	ms_fClockRadius	=(float)70.0;
	/**
	 * Closed 24-sided outline of radius about 56 around the origin, as (x, y) pairs: 25 points, 15
	 * degrees apart clockwise from the top, with the last point repeating the first.
	 */
	private static final float[]	ms_afRoundTop	={(float)0.0,			(float)-56.0,				(float)14.0,	(float)-54.0,
													  (float)28.0,			(float)-48.0, 				(float)39.0,	(float)-39.0,
													  (float)48.0,			(float)-28.0, 				(float)54.0,	(float)-14.0,
													  (float)56.0,			(float)0.0, 				(float)54.0,	(float)14.0,
													  (float)48.0,			(float)28.0, 				(float)39.0,	(float)39.0,
													  (float)28.0,			(float)48.0, 				(float)14.0,	(float)54.0,
													  (float)0.0,			(float)56.0, 				(float)-14.0,	(float)54.0,
													  (float)-28.0,			(float)48.0,				(float)-39.0,	(float)39.0,
													  (float)-48.0,			(float)28.0,				(float)-54.0,	(float)14.0,
													  (float)-56.0,			(float)0.0,					(float)-54.0,	(float)-14.0,
													  (float)-48.0,			(float)-28.0,				(float)-39.0,	(float)-39.0,
													  (float)-28.0,			(float)-48.0,				(float)-14.0,	(float)-54.0,
													  (float)0.0,			(float)-56.0};
	/**
	 * Four tick segments (x1, y1, x2, y2) running from radius 54 in to 50, at the top, right,
	 * bottom and left, that is 12, 3, 6 and 9 o'clock.
	 */
	private static final float[]	ms_afMarkTop		= {(float) 0.0, (float)-54.0, (float) 0.0,(float)-50.0,
															(float)54.0, (float) 0.0, (float)50.0, (float) 0.0,
															(float) 0.0, (float)54.0, (float) 0.0, (float)50.0,
														   (float)-54.0, (float) 0.0,(float)-50.0, (float) 0.0};
	/**
	 * Minute hand: a straight polyline from the origin up (negative y) to length 48. The middle
	 * point at 22 lets the hand bend once it is jittered.
	 */
	private static final float[]	ms_afLongNeedleTop	= {(float) 0.0, (float) 0.0, (float)0.0, (float)-22.0, (float)0.0, (float)-48.0};
	/**
	 * Hour hand outline: from the origin out to a flat tip 4 wide at length 32, then back to the
	 * origin; it points up before rotation.
	 */
	private static final float[]	ms_afShortNeedleTop	= {(float) 0.0, (float) 0.0, (float)-1.0, (float)-10.0, (float)-2.0, (float)-32.0, (float)2.0, (float)-32.0, (float)1.0, (float)-10.0, (float)0.0, (float)0.0};
	// RGB only; the alpha is added when drawing
	private static final int[]			ms_anPenColor		= {0x000000, 0xFFFFFF, 0xFF0000, 0x008000, 0x0000FF, 0xFF00FF, 0x00FF00, 0x00FFFF, 0xFFFF00, 0x808080};
	/**
	 * Board colors, also RGB with zero alpha. Index 0 is white and index 2 is gray, and the
	 * transparent board gives these two a different alpha.
	 */
	private static final int[]			ms_anBoardColor	= {0xFFFFFF, 0x000000, 0x808080, 0x005020, 0x800000};
	/**
	 * Work buffers, one per template and each of the same length, refilled on every draw with the
	 * distorted and scaled coordinates.
	 */
	private float[]		m_afLongNeedleTop_Work;
	private float[]		m_afRoundTop_Work;
	private float[]		m_afMarkTop_Work;
	private float[]		m_afShortNeedleTop_Work;
	/**
	 * Bitmap, its canvas and the shared paint, replaced on each InitProc call; drawing is skipped
	 * while any of them is null.
	 */
	private Bitmap m_bitmap			=null;
	private Canvas	m_bmpCanvas	=null;
	private Paint	m_bmpPaint		=null;
	/**
	 * Pixels per template unit; the bitmap edge is 2 * 70 * quality.
	 */
	private float	m_fQuality			=(float)1.0;

	/**
	 * Rebuilds all drawing state on every call. Example: HQ level 15 gives quality 1.5 and a 210 x
	 * 210 ARGB bitmap; level 5 is raised to 1.0 (140 x 140) and level 30 is cut to 2.2 (about 308
	 * x 308).
	 */
	public final void InitProc()
	{
		// Resolution scale, limited to 1.0 .. 2.2
		{
			m_fQuality	=(float)MainWidgetProvider.MyPreferences.getHQModeLevel()/(float)10;
			if((float)1.0>m_fQuality)	{m_fQuality	=(float)1.0;}
			if((float)2.2<m_fQuality)	{m_fQuality	=(float)2.2;}
		}
		m_bitmap	=Bitmap.createBitmap((int)(m_fQuality*ms_fClockRadius*(float)2.0),
									 (int)(m_fQuality*ms_fClockRadius*(float)2.0),
									 Bitmap.Config.ARGB_8888);
		if(null==m_bitmap)
		{
			return;
		}
		m_bmpCanvas	=new Canvas();
		if(null==m_bmpCanvas)
		{
			return;
		}
		m_bmpCanvas.setBitmap(m_bitmap);
		m_bmpPaint	=new Paint();
		if(null==m_bmpPaint)
		{
			return;
		}
		// Round caps and joins soften the ends and corners of every stroked polyline.
		m_bmpPaint.setAntiAlias(true);
		m_bmpPaint.setStrokeCap(Paint.Cap.ROUND);
		m_bmpPaint.setStrokeJoin(Paint.Join.ROUND);
		// Each buffer matches its template's length, so the per-index copy loops in
		// drawAnalogClockPanel stay in bounds.
		m_afRoundTop_Work		=new float[ms_afRoundTop.length];
		m_afMarkTop_Work		=new float[ms_afMarkTop.length];
		m_afLongNeedleTop_Work	=new float[ms_afLongNeedleTop.length];
		m_afShortNeedleTop_Work	=new float[ms_afShortNeedleTop.length];
		if(null==m_afRoundTop_Work || null==m_afMarkTop_Work || null==m_afLongNeedleTop_Work || null==m_afShortNeedleTop_Work)
		{
			m_bitmap	=null;
			m_bmpCanvas	=null;
			m_bmpPaint	=null;
			return;
		}
		return;
	}



	/**
	 * Returns a newly built bitmap showing the current local time, or null if InitProc left the
	 * state incomplete. InitProc runs first, so every call allocates a new bitmap, and a bitmap
	 * returned earlier is never drawn into again.
	 */
	public final Bitmap drawAnalogClockPanel()
	{
		Calendar	calendar;
		int			iHour, iMinute, iSecond;


		InitProc();
		if(null==m_bitmap || null==m_bmpCanvas || null==m_bmpPaint)
		{
			return	null;
		}
		// Starts fully transparent, so everything outside the board and the strokes stays
		// see-through.
		m_bitmap.eraseColor(Color.argb(0, 0, 0, 0));
		calendar	=Calendar.getInstance();
		// 24-hour value; the hour angle below wraps it with % 360.
		iHour		=calendar.get(Calendar.HOUR_OF_DAY);
		iMinute		=calendar.get(Calendar.MINUTE);
		iSecond		=calendar.get(Calendar.SECOND);

		Path							Paths			;
		Matrix							RotateMatrix	;
		float							fDegree			;
		float							fLineWidth		;
		int						iPenColorBase	;
		int						iBgColor		;
		int							iSkill			;
		Paths				=new Path();
		RotateMatrix		=new Matrix();
		// Drawing skill: 1 .. 7, otherwise 3
		iSkill	=MainWidgetProvider.MyPreferences.getDrawingSkill();
		if(1>iSkill || 7<iSkill)	{iSkill=3;}
		// Thickness must be 1..7, otherwise 4. It is then scaled by quality, so 4 at quality 1.5
		// becomes 6 px.
		fLineWidth	=(float)MainWidgetProvider.MyPreferences.getDrawingThickness();
		if(1>fLineWidth||7<fLineWidth)
		{
			fLineWidth	=(float)4.0;
		}
		fLineWidth	*=m_fQuality;
		// Preferences hold 1-based color numbers. Subtracting 1 gives the array index, which falls
		// back to 0 (black pen, white board) when out of range and is then replaced by the RGB
		// value.
		iPenColorBase	=MainWidgetProvider.MyPreferences.getDrawingColor()-1;
		if(0>iPenColorBase||ms_anPenColor.length<=iPenColorBase)
		{
			iPenColorBase	=0;
		}
		iPenColorBase	=ms_anPenColor[iPenColorBase];
		iBgColor		= MainWidgetProvider.MyPreferences.getBoardColor()-1;
		if(0>iBgColor||ms_anBoardColor.length<=iBgColor)
		{
			iBgColor	=0;
		}
		iBgColor	=ms_anBoardColor[iBgColor];
		// Random shrink of the whole clock and random shift of its center
		float	fDistortion;
		float	fXPos, fYPos;
		fDistortion	=(float)1.0;
		if(0<iSkill)
		{
			float	fSt;

			// Shrink factor: 0.045 per skill level above skill 4, otherwise 0.025, times a random
			// 0..1. Skill 3 gives fDistortion in (0.925, 1]; skill 7 gives (0.685, 1].
			fSt			=(4<iSkill) ? 0.045f : 0.025f;
   			fDistortion	-=(float)(fSt*iSkill*Math.random());
		}
		fXPos	=m_fQuality*ms_fClockRadius;
		fYPos	=m_fQuality*ms_fClockRadius;
		if(0<iSkill)
		{
			float	fRange;

			// The shift range grows with the shrink. fDistortion 0.95 gives fRange 2.3, so each
			// center coordinate moves by a random amount in [-2.3, 2.3), times quality.
			fRange	=((float)1.0-fDistortion)*(float)46.0;
			if(0<fRange)
			{
				fXPos	+=(float)(Math.random()*(fRange*2)-fRange)*m_fQuality;
				fYPos	+=(float)(Math.random()*(fRange*2)-fRange)*m_fQuality;
			}
		}
		// Board
		if(MainWidgetProvider.MyPreferences.getBoardUse())
		{
			RectF			RectBoard;
			int				iBoardColor;
			RectBoard	=new RectF();
			// The board fills the whole bitmap, with a corner radius of 10 px that quality does
			// not scale.
			RectBoard.set(0, 0, m_fQuality*ms_fClockRadius*2, m_fQuality*ms_fClockRadius*2);
			if(MainWidgetProvider.MyPreferences.getBoardTransparent())
			{
				int	iBoardNo	=MainWidgetProvider.MyPreferences.getBoardColor()-1;
				// The RGB values have zero alpha, so subtracting wraps into the alpha byte: minus
				// 0x60000000 gives alpha 0xA0 for white and gray boards, and minus 0x80000000
				// gives 0x80 for the rest. iBoardNo is the raw preference value, so an
				// out-of-range number gets 0x80 even though its color fell back to white.
				iBoardColor	=iBgColor-(((0==iBoardNo)||(2==iBoardNo)) ? 0x60000000 : 0x80000000);
			}
			else
			{
				// 0x00RRGGBB - 0x01000000 wraps to 0xFFRRGGBB, an opaque board.
				iBoardColor	=iBgColor-0x01000000;
			}
			myDrawRect(Paint.Style.FILL, iBoardColor, RectBoard, 1);
		}
		// Pen color with alpha
		int	iPenColor	;
		// The alpha is set first and the RGB added after. -0x66000000 is 0x9A000000 (alpha 154)
		// and -0x01000000 is 0xFF000000 (opaque); adding 0x00RRGGBB fills the low bytes without a
		// carry.
		if(MainWidgetProvider.MyPreferences.getDrawingTransparent())
		{
			iPenColor	=-0x66000000;
		}
		else
		{
			iPenColor	=-0x01000000;
		}
		iPenColor	+=iPenColorBase;
		{
			int		i0;
			double	dDistortion, dDistortionOdd, dDistortionEven, dD;
			// Clock frame; the jitter accumulates separately for x and y
    		{
    			dDistortionOdd	=0.0;
    			dDistortionEven	=0.0;
    			for(i0=0; i0 < ms_afRoundTop.length; i0++)
    			{
    				m_afRoundTop_Work[i0]	=ms_afRoundTop[i0]*fDistortion;
        		    dDistortion	=0.0;

    				if(0!=iSkill)
    				{
    					// Uniform step in [-(skill+0.5)/2, (skill+0.5)/2), cut by 10% above skill
    					// 4; at skill 3 the steps stay within ±1.75.
    					dDistortion	=Math.random()*(iSkill+0.5)-((iSkill+0.5)/2.);
    					if(4<iSkill)
    					{
    						dDistortion	*=0.90f;
    					}
    					// Even indices are x and odd indices are y. Each running sum is clamped to
    					// ±2 * skill (±6 at skill 3), so neighbouring points share most of their
    					// offset and the outline drifts smoothly. The repeated closing point gets
    					// its own offset, so the two ends can separate.
    					if(0 == (i0%2))
    					{
    						dDistortionEven	+=dDistortion;
   					    	dDistortionEven	=Math.min(Math.max(dDistortionEven, -((double)iSkill*2)), (double)iSkill*2);
    						dD				=dDistortionEven;
    					}
    					else
    					{
    						dDistortionOdd	+=dDistortion;
    						dDistortionOdd	=Math.min(Math.max(dDistortionOdd, -((double)iSkill*2)), (double)iSkill*2);
    						dD				=dDistortionOdd;
    					}
    					m_afRoundTop_Work[i0]	+=(float)dD;
    				}
    			}

				// Scaling happens after the jitter, so jitter is measured in template units and
				// grows with quality along with the shape.
				if((float)1.0 != m_fQuality)
				{
	    			for(i0=0; i0 < ms_afRoundTop.length; i0++)
	    			{
	    				m_afRoundTop_Work[i0]	*=m_fQuality;
	    			}
				}
    			Paths.reset();
    			makePathLine(Paths, m_afRoundTop_Work);
    			// Templates are centered on the origin; the offset moves them to the clock center,
    			// which may be shifted.
    			Paths.offset(fXPos, fYPos);
    			myDrawPath(Paint.Style.STROKE, iPenColor, Paths, fLineWidth);
        	}
			// Hour marks
			{
    			for(i0=0; i0 < ms_afMarkTop.length; i0++)
    			{
    				m_afMarkTop_Work[i0]	=ms_afMarkTop[i0]*fDistortion;
        		    dDistortion	=0.0;
    				if(0!=iSkill)
    				{
    					// Each mark coordinate gets its own jitter, which is not accumulated and
    					// is reduced to 80%.
    					dDistortion	=Math.random()*(iSkill+0.5)-((iSkill+0.5)/2.);
    					if(4<iSkill)
    					{
    						dDistortion	*=0.90f;
    					}
    					m_afMarkTop_Work[i0]	+=(float)(dDistortion*0.8);
    				}
    			}

				if((float)1.0 != m_fQuality)
				{
	    			for(i0=0; i0 < ms_afMarkTop.length; i0++)
	    			{
	    				m_afMarkTop_Work[i0]	*=m_fQuality;
	    			}
				}
				// Move each mark with the jitter of its frame point (every 6th point)
				for(i0=0; i0 < ms_afMarkTop.length; i0+=4)
				{
					int	jj, ii;

					jj	=(i0/4);
					// ii = jj * 12 picks frame floats 0, 12, 24 and 36, that is points 0, 6, 12
					// and 18 at the top, right, bottom and left, in the same order as the marks.
					// The work value minus template * quality * fDistortion leaves only that
					// point's scaled jitter, which is added to both ends of the tick.
					ii	=jj*3*4;
					m_afMarkTop_Work[i0+0]	+=(m_afRoundTop_Work[ii+(2*0)] -(ms_afRoundTop[ii+(2*0)]*m_fQuality*fDistortion));
					m_afMarkTop_Work[i0+1]	+=(m_afRoundTop_Work[ii+(2*0)+1] -(ms_afRoundTop[ii+(2*0)+1]*m_fQuality*fDistortion));
					m_afMarkTop_Work[i0+2]	+=(m_afRoundTop_Work[ii+(2*0)] -(ms_afRoundTop[ii+(2*0)]*m_fQuality*fDistortion));
					m_afMarkTop_Work[i0+3]	+=(m_afRoundTop_Work[ii+(2*0)+1] -(ms_afRoundTop[ii+(2*0)+1]*m_fQuality*fDistortion));
				}
    			Paths.reset();
    			// Each tick is its own moveTo/lineTo pair, so the ticks are not joined.
    			for(i0=0; i0 < m_afMarkTop_Work.length; )
    			{
    				Paths.moveTo(m_afMarkTop_Work[i0+0], m_afMarkTop_Work[i0+1]);
    				Paths.lineTo(m_afMarkTop_Work[i0+2], m_afMarkTop_Work[i0+3]);
    				i0	+=4;
    			}
    			Paths.offset(fXPos, fYPos);
    			myDrawPath(Paint.Style.STROKE, iPenColor, Paths, fLineWidth);
        	}
			// Hour hand
			{
        		// Hour angle in degrees clockwise from 12, with minute / 2 as integer division;
        		// 14:45 gives (420 + 22) % 360 = 82.
        		fDegree	=(iHour*30+iMinute/2)%360;
      			for(i0 = 0; i0 < ms_afShortNeedleTop.length; i0++)
      			{
       				// Every hand point gets its own jitter, not a running sum. Both branches draw
       				// from the same range, and only skill above 4 scales it by 0.9.
       				m_afShortNeedleTop_Work[i0]	=ms_afShortNeedleTop[i0]*fDistortion;
         		    dDistortion	=0.0;
       				if(0!=iSkill)
       				{
       					if(4<iSkill)
       					{
       						dDistortion	=Math.random()*(iSkill+0.5)-((iSkill+0.5)/2.);
       						dDistortion	*=0.90f;
       					}
       					else
       					{
       						dDistortion	=Math.random()*(iSkill+0.5)-((iSkill+0.5)/2.);
       					}
       					m_afShortNeedleTop_Work[i0]	+=(float)dDistortion;
       				}
      			}
				if((float)1.0 != m_fQuality)
				{
	    			for(i0=0; i0 < ms_afShortNeedleTop.length; i0++)
	    			{
	    				m_afShortNeedleTop_Work[i0]	*=m_fQuality;
	    			}
				}
      			RotateMatrix.reset();
      			// The hand rotates about the template origin, its pivot, before being offset to
      			// the center; in the reverse order it would swing around the bitmap corner.
      			RotateMatrix.setRotate(fDegree, (float)0.0, (float)0.0);
	      		Paths.reset();
    	  		makePathLine(Paths, m_afShortNeedleTop_Work);
        	  	Paths.transform(RotateMatrix);
    			Paths.offset(fXPos, fYPos);
    			myDrawPath(Paint.Style.STROKE, iPenColor, Paths, fLineWidth);
      		}
			// Minute hand
			{
       			// % binds before +, so the seconds add 0..5 degrees by integer division: 45 min 37
       			// s gives 270 + 3 = 273.
       			fDegree	=iMinute*6%360+iSecond/10;
       			for(i0 = 0; i0 < ms_afLongNeedleTop.length; i0++)
       			{
       				m_afLongNeedleTop_Work[i0]	=ms_afLongNeedleTop[i0]*fDistortion;
         		    dDistortion	=0.0;
       				if(0!=iSkill)
       				{
       					if(4<iSkill)
       					{
       						dDistortion	=Math.random()*(iSkill+0.5)-((iSkill+0.5)/2.);
       						dDistortion	*=0.90f;
       					}
       					else
       					{
       						dDistortion	=Math.random()*(iSkill+0.5)-((iSkill+0.5)/2.);
       					}
       					m_afLongNeedleTop_Work[i0]	+=(float)dDistortion;
       				}
       			}
				if((float)1.0 != m_fQuality)
				{
	    			for(i0=0; i0 < ms_afLongNeedleTop.length; i0++)
	    			{
	    				m_afLongNeedleTop_Work[i0]	*=m_fQuality;
	    			}
				}
       			RotateMatrix.reset();
       			RotateMatrix.setRotate(fDegree, (float)0.0, (float)0.0);
	       		Paths.reset();
		      	makePathLine(Paths, m_afLongNeedleTop_Work);
	    		Paths.transform(RotateMatrix);
    			Paths.offset(fXPos, fYPos);
    			myDrawPath(Paint.Style.STROKE, iPenColor, Paths, fLineWidth);
       		}
		}
		return	m_bitmap;
    }
	/**
	 * Draws a segment between the two points with whatever style, color and width the shared paint
	 * last had. InitProc must already have set up the canvas and paint.
	 */
	public void myDrawLine( PointF PointFDrawPoint, PointF PointFStartPoint)
	{
		m_bmpCanvas.drawLine(PointFDrawPoint.x, PointFDrawPoint.y, PointFStartPoint.x,PointFStartPoint.y,m_bmpPaint);
	}
	/**
	 * Round rectangle with a 10 px corner radius; does nothing until InitProc has set up the
	 * canvas and paint. lineWidth only matters for STROKE.
	 */
	public void myDrawRect( Paint.Style _Style, final int _nColor, final RectF _RectF, int lineWidth )
	{
		if(m_bmpCanvas==null || m_bmpPaint == null)	return;
		m_bmpPaint.setStyle(_Style);
		m_bmpPaint.setColor(_nColor);
		m_bmpPaint.setStrokeWidth(lineWidth);
		m_bmpCanvas.drawRoundRect(_RectF,10,10,m_bmpPaint);
	}

	/**
	 * Overwrites style, color and width on the shared paint every time, so one path's settings
	 * never carry over to the next.
	 */
	public void	myDrawPath( Paint.Style _Style, final int _nColor, final Path _path, float _nNeedleWidth)
	{
		m_bmpPaint.setStyle(_Style);
		m_bmpPaint.setColor(_nColor);
		m_bmpPaint.setStrokeWidth(_nNeedleWidth);
		m_bmpCanvas.drawPath(_path, m_bmpPaint);
	}

	// Polyline through the (x, y) pairs of the array
	public void	makePathLine( Path _path, final float[] _afPositions )
	{
		int	iStep;
		if(_path==null)	return;
		iStep	=0;
		_path.moveTo(_afPositions[iStep+0],
					 _afPositions[iStep+1]);
		iStep	+=2;
		for(; _afPositions.length>iStep; )
		{
			_path.lineTo(_afPositions[iStep+0], _afPositions[iStep+1]);
			iStep	+=2;
		}
	}
}
