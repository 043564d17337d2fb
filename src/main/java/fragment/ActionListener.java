/*
 * Single callback interface whose onAction receives a presenter's BasePresenter.DocumentView to
 * act upon.
 */
package fragment;

public interface ActionListener {

	public void onAction(BasePresenter.DocumentView view);
}
