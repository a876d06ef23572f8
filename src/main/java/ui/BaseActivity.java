/*
 * An abstract subclass of AbstractActivity that adds no members of its own.
 */
package ui;

import com.garreza.fenlavio.base.AbstractActivity;

public abstract class BaseActivity extends AbstractActivity {
}
