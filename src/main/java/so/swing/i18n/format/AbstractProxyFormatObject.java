/*
 * Base for format wrappers that follow the application's language. Each instance, clones included,
 * registers itself with the shared Translator. A language change asks the subclass through
 * changedLocale whether to adopt the new locale. Only on true is the locale stored and a "loc"
 * property change sent to the registered listeners. getLoc stays null until the first adopted
 * change, because nothing else assigns it.
 */
package so.swing.i18n.format;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import so.i18n.MultiLinguisticListener;
import so.i18n.Translator;
import so.util.WeakCollection;

public abstract class AbstractProxyFormatObject implements MultiLinguisticListener
{
	public AbstractProxyFormatObject(){
		Translator.getTranslator().addMultiLinguisticListener(this);
	}
	/**
	 * Adapts this object to the new locale; returns true if the locale was taken over.
	 */
	protected abstract boolean changedLocale(Locale newLocale);
	/**
	 * Final, so every subclass goes through changedLocale and the event step in the same order.
	 */
	public final void languageChanged(Locale newLocale){
		if( changedLocale(newLocale) ){
			setLoc(newLocale);
		}
	}
	public void addPropertyChangeListener(PropertyChangeListener l){
		// A listener already present is not added twice, so it gets one event per change.
		if( !pcls.contains(l) ){
			pcls.add(l);
		}
	}
	public void removePropertyChangeListener(PropertyChangeListener l){
		pcls.remove(l);
	}
	/**
	 * A clone follows the language on its own and tells only its own listeners.
	 */
	protected Object clone() throws CloneNotSupportedException{
		AbstractProxyFormatObject other = (AbstractProxyFormatObject)super.clone();
		// The shallow copy would share the original's listener set, so the clone gets a fresh one
		// and registers with Translator on its own.
		other.pcls = new WeakCollection();
		Translator.getTranslator().addMultiLinguisticListener(other);
		return other;
	}
	public Locale getLoc(){
		return loc;
	}
	public void setLoc(Locale loc){
		Locale oldLoc = this.loc;
		this.loc = loc;
		PropertyChangeEvent event = null;
		// Empty entries are skipped. One event, created only when a real listener exists, is
		// shared by all listeners, and it is sent even when the old and new locales are equal.
		for( int i=0; i<pcls.size(); i++ ){
			PropertyChangeListener pcl = (PropertyChangeListener)pcls.get(i);
			if( pcl!=null ){
				if( event==null ){
					event = new PropertyChangeEvent(this,"loc",oldLoc,loc);
				}
				pcl.propertyChange(event);
			}
		}
	}
	WeakCollection pcls = new WeakCollection();
	private Locale loc;
}
