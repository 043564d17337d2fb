/*
 * Action that resets the given document view, with no other effect.
 */
package fragment;

public class ViewAction implements ActionListener  {

    @Override
    public void onAction(BasePresenter.DocumentView view) {
        view.reset();
    }
}
