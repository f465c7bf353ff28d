/*
 * Inflates R.layout.content once at construction, with no parent, and returns that same view from
 * getView.
 */
package dordevia.huidian.Flipper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import dordevia.huidian.R;

public class Content{

	private View view;
	public Content(Context context){
		view = LayoutInflater.from(context).inflate(R.layout.content, null);
		setListener();
	}
	
	private void setListener(){
		
	}

	public View getView() {
		return view;
	}

	
}
