/*
 * An edit text that draws an underline with short upturned ends below its text, coloured by
 * whether the field has focus.
 */
package tv.drarazo.SXOnLine.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText  {
	private Paint mPaint;  
    public LineEditText(Context context) {  
        this(context, null);  
    }   
  
    public LineEditText(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        mPaint = new Paint();  
        mPaint.setStyle(Paint.Style.STROKE); 
    }
    
    @Override  
    public void onDraw(Canvas canvas){  
        super.onDraw(canvas);  
        if(isFocused()){
        	mPaint.setColor(Color.parseColor("#F4615A"));
        }
        else{
        	mPaint.setColor(Color.parseColor("#D8D8D8"));
        }
        // For a 200 by 40 view, the line runs from (0,39) to (199,39), and each end mark rises
        // from y 32 to 39, at x 1 and x 199.
        canvas.drawLine(0, getHeight()-1,getWidth()-1, getHeight()-1, mPaint);
        canvas.drawLine(1,getHeight()-8, 1, getHeight()-1, mPaint);
        canvas.drawLine(getWidth()-1,getHeight()-8, getWidth()-1, getHeight()-1, mPaint);
    }
}
