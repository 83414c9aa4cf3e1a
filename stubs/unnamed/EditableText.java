// Small working replacement for an unnamed editable text view that no registry here serves. The
// screens only switch its edit mode, so it is a plain view that holds that state.
package unnamed;

import android.content.Context;
import android.view.View;

public class EditableText extends View {

    private boolean inEdit;

    public EditableText(Context context) {
        super(context);
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }
}
