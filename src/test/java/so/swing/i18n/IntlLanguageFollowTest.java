/*
 * Checks that an action name, a list cell renderer's text and a table header, all built from
 * IntlObj messages on one bundle, change with Translator's current locale without being created
 * again.
 */
package so.swing.i18n;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;

import so.i18n.IntlObj;
import so.i18n.CurrentLocaleRule;
import so.i18n.Translator;
import so.swing.actions.EmptyLngAction;

public class IntlLanguageFollowTest {

	private static final String BASE = "so.i18n.I4Messages";

	@Rule
	public final CurrentLocaleRule currentLocale = new CurrentLocaleRule();

	@Test(timeout = 20000)
	public void translationFollowsTheLanguage() {
		Translator translator = Translator.getTranslator();
		translator.setCurrentLocale(Locale.GERMAN);
		assertEquals("Speichern", IntlObj.createMessage(BASE, "Save"));
		// A key missing from the bundle comes back as the key itself.
		assertEquals("Not in the bundle", IntlObj.createMessage(BASE, "Not in the bundle"));

		translator.setCurrentLocale(Locale.ENGLISH);
		// Made while English is current, so the later assertions show the name following each
		// change.
		EmptyLngAction action = new EmptyLngAction(IntlObj.createMessage(BASE, "Save"));
		IntlDefaultListCellRenderer listRenderer = new IntlDefaultListCellRenderer(BASE);
		JTable table = new JTable(new Object[][] {{"1 KB"}}, new Object[] {IntlObj.createMessage(BASE, "Size")});
		table.setDefaultRenderer(Object.class, new IntlDefaultTableCellRenderer(table, BASE, true, false));
		assertEquals("Save", action.getValue(Action.NAME));
		assertEquals("Size", table.getColumnModel().getColumn(0).getHeaderValue());

		translator.setCurrentLocale(Locale.GERMAN);
		assertEquals("Speichern", action.getValue(Action.NAME));
		// The renderer translates the value Save that it is given.
		JLabel label = (JLabel)listRenderer.getListCellRendererComponent(new JList(), "Save", 0, false, false);
		assertEquals("Speichern", label.getText());
		assertEquals("Groesse", table.getColumnModel().getColumn(0).getHeaderValue());

		// each change starts from the key again, not from the German text
		translator.setCurrentLocale(Locale.FRENCH);
		assertEquals("Enregistrer", action.getValue(Action.NAME));
		// The French lookup leaves Size as the key, while Save gets its French text.
		assertEquals("Size", table.getColumnModel().getColumn(0).getHeaderValue());
	}
}
