package app.chooser;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obdetor.filesecure.android.lite.R;

/**
 * CommentView. View to display comment
 *
 */
public class CommentView extends LinearLayout {
    /**
     * EditText for showing comment.
     */
    private EditText commentEditText = null;
    
    /**
     * ImageButton for closing the view.
     */
    private ImageButton closeButton = null;
    
    /**
     * CommentView constructor.
     * @param context
     */
    public CommentView(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * Intialize the view.
     */
    private void init (Context context) {
        // Inflating with a null parent drops the root's layout_ attributes, so fill-parent params
        // are set by hand before adding.
        View view = View.inflate(context, R.layout.pdf_comment_view, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        addView(view);
        // These lookups search the inflated child, so they must follow addView.
        commentEditText = (EditText) findViewById(R.id.commentEditText);
        closeButton = (ImageButton) findViewById(R.id.closeComment);
    }
    
    /**
     * Sets the comment to be displayed.
     * @param text
     */
    public void setComment(String text) {
    		if (commentEditText != null) {
    			// Null clears the field instead of being passed to setText.
    			if (text == null) {
    				text = ""; 
    			}
    			commentEditText.setText(text);
    		}
    }
    
    /**
     * Adds listener for closing.
     * @param listener
     */
    public void setOnCloseListener(View.OnClickListener listener) {
        if (closeButton != null) 
            closeButton.setOnClickListener(listener);
    }
    
}
