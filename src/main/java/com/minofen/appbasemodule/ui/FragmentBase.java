package com.minofen.appbasemodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.minofen.appbasemodule.permission.PermissionCallback;
import com.minofen.appbasemodule.utils.CommonUtils;
import com.minofen.appbasemodule.utils.Logger;
import com.minofen.appbasemodule.ui.widget.ToastUtils;

/**
 * Base Fragment for the application.
 */
@Instrumented
public class FragmentBase extends Fragment implements KeyEvent.Callback {

    /**
     * Incremented in every constructor and never decremented here, so it counts constructions, not
     * live instances.
     */
    static int instanceCount = 0; // number of instances constructed

    public interface ResultCallback {
		void onResult(int requestCode, Bundle resultData);
	}

	
	int requestCode;
	/*package*/ ResultCallback resultCallback;
    protected ActivityBase activity;

	/**
	 * -1 means no layout was set; onCreateView then falls back to the default Fragment view.
	 */
	protected int layoutRes = -1;

	boolean actionBarVisible = true;
	boolean wasShown = false;
	boolean hasStarted = false;
	/**
	 * -1 marks that no request is pending.
	 */
	int pendingRequest = -1;
	Bundle resultData = new Bundle();
    Bundle arguments;

	/**
	 * Set once the hosting Activity has been created; cleared again on attach.
	 */
	protected boolean activityCreated = false;	

	/**
	 * Delivers the shared resultData bundle itself, with the requestCode stored on this fragment;
	 * nothing happens when no callback is set.
	 */
	protected void notifyResult(){
		if(resultCallback != null){
			resultCallback.onResult(requestCode, resultData);
		}
	}
	
	boolean visible = true;

    boolean destroyed = false;

    public FragmentBase(){
        instanceCount++;
    }

    ActionBarPanel.PanelAdapter.OnPanelClickListener panelListener;

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    /**
     * get current fragment arguments
     * @return arguments
     */
    protected Bundle getFragmentArguments(){
        return arguments;
    }

    /**
     * The caller hands in the inputs and where the result goes when it creates the fragment.
     */
    public void setRequest(Bundle arguments, int requestCode, ResultCallback callback) {
        this.arguments = arguments;
        this.requestCode = requestCode;
        this.resultCallback = callback;
    }

    /**
     * get result data of this fragment
     * @return data
     */
    protected Bundle getResultData() {
        return resultData;
    }

    public void setLayoutRes(int res){
        layoutRes = res;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Inflating with attachToRoot false leaves adding the view to the container to the
        // fragment manager.
        if(layoutRes == -1){
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            return inflater.inflate(layoutRes, container, false);
        }
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.log("onActivityCreated this = " + this);
		// Action bar setters check this flag, so calls made before this point change local fields
		// only and never reach the activity.
		activityCreated = true;

	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    /**
     * Set the title for the top view with string res id
     * @param resid
     */
	public void setTitleRes(int resid){
		setTitle(getString(resid));
	}

    /**
     * Set the title with string, this title will show on the action bar of hosting activity
     * @param title
     */
	public void setTitle(CharSequence title){		
		// The title is dropped rather than queued when the fragment is detached or the activity is
		// not yet created.
		if(getActivity() == null){
			return;
		}
		
		if(!activityCreated || activity == null){
			return;
		}
		
		activity.setActionBarTitle(title);
	}


    /**
     * Set the title with string and color, this title will show on the action bar of hosting activity
     * @param title
     * @param color
     */
    public void setTitleWithColor(CharSequence title,int color){
        if(!activityCreated || activity == null){
            return;
        }

        activity.setActionBarTitle(title,color);
    }


	@Override
	public void onResume() {
        VdsAgent.onFragmentResume(this);
		super.onResume();
		Logger.log("this " + this + " onResume = ");
	}

    @Override
    public void onStart() {
        super.onStart();
        // activity is set in onAttach, which always runs before onStart, so it is non-null here.
        activity.setLastShowFragment(this);
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        // Cleared on pause; onHiddenChanged sets it back to true when the fragment is shown.
        visible = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the last shown fragment only if this fragment still holds it.
        if (activity.lastShownFragment == this) activity.setLastShowFragment(null);
    }

    /**
	 *  
	 * @param visible to show action bar if fragment is shown
	 */
	public void setActionBarVisible(boolean visible){
		// The flag is kept even when the activity is not yet created, but this method never pushes
		// it to the activity later.
		actionBarVisible = visible;
		if(activityCreated){
			activity.showActionBar(visible);
		}
	}


    /**
     *
     * @param leftPanelAdapter
     * @param rightPanelAdapter
     * @param listener
     */
	public void setActionBarPanel(ActionBarPanel.PanelAdapter leftPanelAdapter, ActionBarPanel.PanelAdapter rightPanelAdapter,
                                  ActionBarPanel.PanelAdapter.OnPanelClickListener listener){
		// The listener is stored before the check, so it is kept even when the panels are not
		// applied.
		panelListener = listener;
        Logger.log("panelDebug", "setActionBarPanel this = " + this + " isActivityCreated = " + activityCreated);
		if(activityCreated){
			activity.setActionBarPanel(leftPanelAdapter, rightPanelAdapter, listener);
		}
	}


    /**
     * set the background for action bar; null means fully transparent
     * @param background
     */
    public void setActionBarBackground(Drawable background){
        // A null background becomes black with alpha 0, which draws as fully transparent.
        if(background == null){
            background = new ColorDrawable(0xFF000000);
            background.setAlpha(0);
        }

        if(activityCreated){
            activity.setActionBarBackground(background);
        }
    }


   	
	@Override
	public void onHiddenChanged(boolean hidden) {
        VdsAgent.onFragmentHiddenChanged(this,hidden);
		super.onHiddenChanged(hidden);
		Logger.log("this " + this + " hidden = " + hidden);
		
		// The early return below has no effect since the method ends there.
		visible = !hidden;
		if(activity != null && getActivity() != null){
            return;
		}
	}
	
	/**
	 * Hook for subclasses; does nothing by default.
	 */
	protected void onSetup() {

	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	protected void showToast(String msg) {
        if(getActivity() == null){
            return;
        }
		// Empty or null messages show no toast.
		if(CommonUtils.isEmpty(msg)){
			return;
		}
		ToastUtils.makeText(getActivity(), msg).show();			
	}


	protected void showToastRes(int msgResId) {
		if(getActivity() == null){
			return;
		}
        // Throws if the resource id does not exist.
        String text = getResources().getString(msgResId);

		ToastUtils.makeText(getActivity(), text).show();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		Logger.log("this " + this + " = onAttach ");
		// Reset on every attach so a reattached fragment waits for a new onActivityCreated before
		// touching the action bar.
		activityCreated = false;
		// Casts the host, so attaching to an activity that is not an ActivityBase throws
		// ClassCastException.
		this.activity = (ActivityBase)getActivity();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.log("this " + this + " = onDetach ");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // All key callbacks return false, so they never consume an event unless a subclass
        // overrides them.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }

    /**
     * Performance runtime permission checking by calling activity to process <br>
     *
     * @param permissions
     * @param callback
     */
    public void checkPermissions(String[] permissions, PermissionCallback callback) {
        // Needs an attached activity; called before onAttach this throws NullPointerException.
        activity.checkPermission(permissions, callback);
    }


    @Instrumented
    public void handleNewIntent(Intent newIntent) {
        VdsAgent.onNewIntent(this,newIntent);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this,isVisibleToUser);
    }
}
