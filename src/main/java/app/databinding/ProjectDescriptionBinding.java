/*
 * Binds an existing LinearLayout showing a project's name and description, each with a title, to
 * typed fields. bind checks four TextView IDs in order and throws a NullPointerException naming
 * the first one absent; the binding exposes the name and description texts.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class ProjectDescriptionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView projectName;

  private ProjectDescriptionBinding(@NonNull LinearLayout rootView, @NonNull TextView description,
      @NonNull TextView descriptionTitle, @NonNull TextView projectName,
      @NonNull TextView projectTitle) {
    this.rootView = rootView;
    this.description = description;
    this.projectName = projectName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectDescriptionBinding bind(@NonNull View rootView) {
    // id tracks the current lookup; with description present but description_title missing, the
    // message is built from R.id.description_title.
    int id = R.id.description;
    missingId: {
      TextView description = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_title;
      TextView descriptionTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionTitle == null) {
        break missingId;
      }

      id = R.id.project_name;
      TextView projectName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (projectName == null) {
        break missingId;
      }

      id = R.id.project_title;
      TextView projectTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (projectTitle == null) {
        break missingId;
      }

      // Reached only when all four TextViews are found; casting the root throws ClassCastException
      // unless it is a LinearLayout.
      return new ProjectDescriptionBinding((LinearLayout) rootView, description, descriptionTitle,
          projectName, projectTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
