/*
 * Holds one observable text value for the home screen, set to a fixed string when the view model
 * is built.
 */
package app.ui.home;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class HomeViewModel extends ViewModel {
  public final MutableLiveData<String> text;

  public HomeViewModel() {
    this.text = new MutableLiveData<>();
    this.text.setValue("This is home Fragment");
  }
}
