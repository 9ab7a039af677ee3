/*
 * Adapts the list returned by delegate() to a Swing ListModel. Reads go straight to that list, and
 * each mutator here fires the matching interval event after changing it. Changes made to the list
 * directly fire nothing, so the caller then needs fireContentsChanged.
 */
package zaldetra.components.commons;

import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A list model over the list that delegate() gives; every change is reported to the listeners.
 */
public abstract class BaseListModel<E> extends AbstractListModel<E> {

	protected abstract List<E> delegate();

	@Override
	public int getSize() {
		return delegate().size();
	}

	@Override
	public E getElementAt(int index) {
		return delegate().get(index);
	}

	public E get(int index) {
		return delegate().get(index);
	}

	public boolean isEmpty() {
		return delegate().isEmpty();
	}

	public void add(E e) {
		delegate().add(e);
		// The element is appended, so its index is the new size minus one; for example, adding to
		// three items fires interval 3..3.
		int i = getSize() - 1;
		fireIntervalAdded(this, i, i);
	}

	public E remove(int index) {
		E e = delegate().remove(index);
		fireIntervalRemoved(this, index, index);
		return e;
	}

	public boolean removeElement(E e) {
		int i = delegate().indexOf(e);
		// Only the first equal element is removed, and the event is fired through remove.
		if (i != -1) {
			remove(i);
		}
		return i != -1;
	}

	public void fireContentsChanged() {
		fireContentsChanged(this, 0, getSize() - 1);
	}

	public void fireContentsChanged(E e) {
		int i = delegate().indexOf(e);
		fireContentsChanged(this, i, i);
	}
}
