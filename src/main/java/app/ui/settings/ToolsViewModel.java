/*
 * Holds one observable text value for the tools screen, set to a fixed string when the view model
 * is built.
 */
package app.ui.settings;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class ToolsViewModel extends ViewModel {
  public final MutableLiveData<String> text;

  public ToolsViewModel() {
    this.text = new MutableLiveData<>();
    this.text.setValue("This is tools Fragment");
  }
}
