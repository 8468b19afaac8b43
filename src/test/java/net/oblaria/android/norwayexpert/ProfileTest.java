/*
 * Robolectric tests that drive the Profile tab's screens against StubServer: registration through
 * the terms and a two-step form, login, the My Profile view, editing, and password reset. Each
 * test starts from a reset server, seeds its users with Ui.post, and then walks the screens by
 * tapping views and following each started activity with Ui.next. Error paths are checked by
 * waiting for a showing alert whose message contains a given string resource. A logged-in state is
 * reached either through the login screen or by writing the credentials straight into the
 * "settings" preferences with logInAs.
 */
package net.oblaria.android.norwayexpert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.Spinner;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.oblaria.android.norwayexpert.perfil.P_CondicionesLegales;
import net.oblaria.android.norwayexpert.perfil.P_EditarUsuario;
import net.oblaria.android.norwayexpert.perfil.P_EditarUsuario2;
import net.oblaria.android.norwayexpert.perfil.P_MiPerfil;
import net.oblaria.android.norwayexpert.perfil.P_NuevoUsuario;
import net.oblaria.android.norwayexpert.perfil.P_NuevoUsuario2;
import net.oblaria.android.norwayexpert.perfil.P_ReenviarPass;
import net.oblaria.android.norwayexpert.perfil.P_Registro;
import net.oblaria.android.norwayexpert.perfil.P_UsuarioRegistrado;

import org.apache.http.HttpHost;
import org.apache.http.protocol.ExecutionContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** The Profile tab with the server stand-in: register, log in, my profile, edit, reset password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void server() {
		// Run before every test so that data seeded by one test does not carry over into the next.
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void registerNewUser() throws Exception {
		// taken1 is seeded so that a later attempt to register that same user name is refused with
		// usuario_existente.
		seed("taken1", "taken@example.com", "0700000001");
		P_Registro tab = Robolectric.buildActivity(P_Registro.class).setup().get();
		Ui.tap(tab.findViewById(R.id.BtnMJNuevoUsuario));
		P_CondicionesLegales terms = Ui.next(tab, P_CondicionesLegales.class);
		Ui.tap(terms.findViewById(R.id.BtnAcepto));
		P_NuevoUsuario form = Ui.next(terms, P_NuevoUsuario.class);
		Spinner countries = form.findViewById(R.id.spnListadoPaises);
		// The country list arrives asynchronously, and the spinner has no adapter until it does.
		Ui.waitUntil(() -> countries.getAdapter() != null);
		assertEquals(7, countries.getCount());
		assertEquals("United Kingdom", countries.getSelectedItem());

		// On an empty form, the missing name is the first thing reported.
		Ui.tap(form.findViewById(R.id.BtnUsuarioNuevoSiguiente));
		dialog(form.getString(R.string.nombre_es_obligatorio));
		fill(form, "taken1");
		// A five-digit mobile number is rejected; the eleven-digit 07123456789 then passes.
		Ui.type(form, R.id.TxtNuevoMovil, "12345");
		Ui.tap(form.findViewById(R.id.BtnUsuarioNuevoSiguiente));
		dialog(form.getString(R.string.movil_no_valido));
		Ui.type(form, R.id.TxtNuevoMovil, "07123456789");
		Ui.tap(form.findViewById(R.id.BtnUsuarioNuevoSiguiente));
		P_NuevoUsuario2 agency = Ui.next(form, P_NuevoUsuario2.class);
		// The Spanish default locale makes "AB123" fail the postcode rule. The locale goes back to
		// US right after, so later steps and tests use the default rule.
		Locale.setDefault(new Locale("es")); // a Spanish agency: five digits
		Ui.type(agency, R.id.TxtNuevoCodigoPostalAgencia, "AB123");
		Ui.tap(agency.findViewById(R.id.BtnUsuarioNuevoRegistro));
		dialog(form.getString(R.string.codigo_postal_no_valido));
		Locale.setDefault(Locale.US);
		// An empty postcode passes the check, so registration reaches the server, which reports
		// that taken1 already exists.
		Ui.type(agency, R.id.TxtNuevoCodigoPostalAgencia, "");
		Ui.tap(agency.findViewById(R.id.BtnUsuarioNuevoRegistro));
		dialog(form.getString(R.string.usuario_existente));

		// Only the user name changes; going through Next again yields a fresh agency screen, and
		// this time registration succeeds.
		Ui.type(form, R.id.TxtNuevoUsuario, "kari1");
		Ui.tap(form.findViewById(R.id.BtnUsuarioNuevoSiguiente));
		agency = Ui.next(form, P_NuevoUsuario2.class);
		Ui.tap(agency.findViewById(R.id.BtnUsuarioNuevoRegistro));
		// After registering, the app returns to P_Registro, which in turn opens My Profile.
		P_MiPerfil profile = Ui.next(Ui.next(agency, P_Registro.class), P_MiPerfil.class);
		// The profile fields fill in from the server asynchronously, so the test waits on the user
		// name before reading the others.
		Ui.waitUntil(() -> text(profile, R.id.TxtPerfilUsuario).equals("kari1"));
		assertEquals("Kari", text(profile, R.id.TxtPerfilNombre));
		assertEquals("kari@example.com", text(profile, R.id.TxtPerfilEmail));
	}

	@Test
	public void nextBeforeTheCountriesArrive() {
		// create() alone, without setup, so the country-loading dialog can be cancelled before the
		// list has loaded.
		P_NuevoUsuario form = Robolectric.buildActivity(P_NuevoUsuario.class).create().get();
		ShadowDialog.getLatestDialog().cancel(); // the user stops waiting for the country list
		fill(form, "kari1");
		Ui.tap(form.findViewById(R.id.BtnUsuarioNuevoSiguiente));
		// Next is refused with the generic error while there is no country list.
		dialog(form.getString(R.string.error_producido));
		Spinner countries = form.findViewById(R.id.spnListadoPaises);
		Ui.waitUntil(() -> countries.getAdapter() != null);
		// Once the list has arrived, the same Next goes on to the agency screen.
		Ui.tap(form.findViewById(R.id.BtnUsuarioNuevoSiguiente));
		Ui.next(form, P_NuevoUsuario2.class);
	}

	/** The new-user form filled in with valid data. */
	private static void fill(P_NuevoUsuario form, String user) {
		// Every field gets a value the form accepts, so the only variable is whether the user name
		// is taken.
		Ui.type(form, R.id.TxtNuevoNombre, "Kari");
		Ui.type(form, R.id.TxtNuevoApellidos, "Nordmann");
		Ui.type(form, R.id.TxtNuevoMovil, "07123456789");
		Ui.type(form, R.id.TxtNuevoEmail, "kari@example.com");
		Ui.type(form, R.id.TxtNuevoUsuario, user);
		Ui.type(form, R.id.TxtNuevoContraseña, "secret1");
	}

	@Test
	public void logIn() throws Exception {
		seed("ana1", "ana@example.com", "0700000001");
		// The body is form-encoded, so the non-ASCII character travels percent-encoded; the login
		// below types it as plain text.
		Ui.post("editarusuario", "usuarioold=ana1&pass=contrase%C3%B1a1"); // set elsewhere: the app's forms take ASCII only
		P_UsuarioRegistrado login = loginScreen();
		// An unknown user and then a known user with a wrong password each produce their own
		// message, so the two server failures are told apart.
		Ui.type(login, R.id.TxtUser, "nobody");
		Ui.type(login, R.id.TxtPass, "secret1");
		Ui.tap(login.findViewById(R.id.BtnUsuarioREntrar));
		dialog(login.getString(R.string.usuario_no_valido_simple));
		Ui.type(login, R.id.TxtUser, "ana1");
		Ui.type(login, R.id.TxtPass, "wrong99");
		Ui.tap(login.findViewById(R.id.BtnUsuarioREntrar));
		dialog(login.getString(R.string.pass_no_valida_simple));

		// The right password, with its non-ASCII character, logs in and returns to the Profile
		// tab.
		Ui.type(login, R.id.TxtPass, "contraseña1");
		Ui.tap(login.findViewById(R.id.BtnUsuarioREntrar));
		P_Registro tab = Ui.next(login, P_Registro.class);
		// the password went over TLS: the login was the app's last request
		HttpHost host = (HttpHost) ((AppNoruega) login.getApplication()).getHttpContext()
				.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
		// The scheme is read from the target host that the app's shared HttpContext recorded.
		assertEquals("https", host.getSchemeName());
		// the stored password stays out of backups
		assertEquals(0, login.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
		P_MiPerfil profile = Ui.next(tab, P_MiPerfil.class);
		Ui.waitUntil(() -> text(profile, R.id.TxtPerfilUsuario).equals("ana1"));
		Ui.tap(profile.findViewById(R.id.BtnEditarDatosPersonales));
		// The edit screen is pre-filled with the stored password, which shows that the non-ASCII
		// value survived being stored and read back.
		assertEquals("contraseña1", text(Ui.next(profile, P_EditarUsuario.class), R.id.TxtEditarContraseña));
	}

	@Test
	public void myProfileShowsDataProgressAndPlace() throws Exception {
		seed("bob1", "bob@example.com", "0700000002");
		seed("ana1", "ana@example.com", "0700000001");
		// The profile screen's dates use this pattern. started is parsed in the default time zone
		// and sent as epoch milliseconds in fec.
		SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
		long started = day.parse("05.03.2024").getTime();
		// bob1 scores 90 and ana1 scores 30 + 20 = 50, so ana1 places 2nd with 50 points and two
		// challenges done.
		Ui.post("actualizarpuntuacion", "usuario=bob1&reto=1&puntos=90&fec=" + started);
		Ui.post("actualizarpuntuacion", "usuario=ana1&reto=1&puntos=30&fec=" + started);
		Ui.post("actualizarpuntuacion", "usuario=ana1&reto=2&puntos=20&fec=" + (started + AlarmManager.INTERVAL_DAY));
		// "3%204" is form-encoded "3 4", two watched videos, hence the "2" in TxtVideosVistos.
		Ui.post("videovisto", "usuario=ana1&video=3%204");
		// Credentials go straight into preferences, skipping the login screen.
		logInAs("ana1");

		P_MiPerfil profile = Ui.next(Robolectric.buildActivity(P_Registro.class).setup().get(), P_MiPerfil.class);
		// The test waits until the place has been filled in before checking the other fields.
		Ui.waitUntil(() -> text(profile, R.id.TxtTuPuesto).equals("2"));
		assertEquals("Ana", text(profile, R.id.TxtPerfilNombre));
		assertEquals("Lund", text(profile, R.id.TxtPerfilApellidos));
		assertEquals("0700000001", text(profile, R.id.TxtPerfilTel));
		assertEquals("ana@example.com", text(profile, R.id.TxtPerfilEmail));
		assertEquals("ana1", text(profile, R.id.TxtPerfilUsuario));
		// The start date is the day of the first score; last access is expected to be today.
		assertEquals("05.03.2024", text(profile, R.id.TxtEmpezaste));
		assertEquals(day.format(new Date()), text(profile, R.id.TxtUltimoAcceso));
		assertEquals("2" + profile.getString(R.string.de_10_videos), text(profile, R.id.TxtVideosVistos));
		assertEquals("2" + profile.getString(R.string.de_10_retos), text(profile, R.id.TxtRetosHechos));
		assertEquals("50", text(profile, R.id.TxtTusPuntos));
	}

	@Test
	public void editProfile() throws Exception {
		// bob1 exists only so that his e-mail can be tried as a duplicate.
		seed("bob1", "bob@example.com", "0700000002");
		seed("ana1", "ana@example.com", "0700000001");
		logInAs("ana1");
		P_MiPerfil profile = Ui.next(Robolectric.buildActivity(P_Registro.class).setup().get(), P_MiPerfil.class);
		Ui.waitUntil(() -> text(profile, R.id.TxtPerfilUsuario).equals("ana1"));
		Ui.tap(profile.findViewById(R.id.BtnEditarDatosPersonales));
		P_EditarUsuario edit = Ui.next(profile, P_EditarUsuario.class);
		Ui.type(edit, R.id.TxtEditarMovil, "12345");
		Ui.tap(edit.findViewById(R.id.BtnUsuarioEditarSiguiente));
		dialog(edit.getString(R.string.movil_no_valido));
		Ui.type(edit, R.id.TxtEditarMovil, "0700000001");
		Ui.type(edit, R.id.TxtEditarEmail, "bob@example.com");
		Ui.tap(edit.findViewById(R.id.BtnUsuarioEditarSiguiente));
		P_EditarUsuario2 agency = Ui.next(edit, P_EditarUsuario2.class);
		// Under the default locale "M11AE" is rejected as a postcode. An empty one then passes,
		// and the server refuses bob1's e-mail with email_existente.
		Ui.type(agency, R.id.TxtEditarCodigoPostalAgencia, "M11AE");
		Ui.tap(agency.findViewById(R.id.BtnUsuarioEditarRegistro));
		dialog(edit.getString(R.string.codigo_postal_no_valido));
		Ui.type(agency, R.id.TxtEditarCodigoPostalAgencia, "");
		Ui.tap(agency.findViewById(R.id.BtnUsuarioEditarRegistro));
		dialog(edit.getString(R.string.email_existente));

		// Name and e-mail are corrected on the first screen, and going through Next again gives a
		// fresh agency screen.
		Ui.type(edit, R.id.TxtEditarNombre, "Anna");
		Ui.type(edit, R.id.TxtEditarEmail, "anna@example.com");
		Ui.tap(edit.findViewById(R.id.BtnUsuarioEditarSiguiente));
		agency = Ui.next(edit, P_EditarUsuario2.class);
		Ui.type(agency, R.id.TxtEditarNombreAgencia, "Mi Agencia");
		Ui.tap(agency.findViewById(R.id.BtnUsuarioEditarRegistro));
		// Saving returns to P_Registro, which leads on to My Profile showing the new values.
		P_MiPerfil edited = Ui.next(Ui.next(agency, P_Registro.class), P_MiPerfil.class);
		Ui.waitUntil(() -> text(edited, R.id.TxtPerfilEmail).equals("anna@example.com"));
		assertEquals("Anna", text(edited, R.id.TxtPerfilNombre));

		// Reopening the editor and stepping past its first screen shows that the agency name was
		// kept.
		Ui.tap(edited.findViewById(R.id.BtnEditarDatosPersonales));
		edit = Ui.next(edited, P_EditarUsuario.class);
		Ui.tap(edit.findViewById(R.id.BtnUsuarioEditarSiguiente));
		assertEquals("Mi Agencia", text(Ui.next(edit, P_EditarUsuario2.class), R.id.TxtEditarNombreAgencia));
	}

	@Test
	public void resetPassword() throws Exception {
		seed("ana1", "ana@example.com", "0700000001");
		P_UsuarioRegistrado login = loginScreen();
		Ui.tap(login.findViewById(R.id.BtnReenviarR));
		P_ReenviarPass reset = Ui.next(login, P_ReenviarPass.class);
		Ui.type(reset, R.id.TxtEmail, "nobody@example.com");
		Ui.tap(reset.findViewById(R.id.BtnEnviar));
		// An e-mail no user has is refused before the real one is tried.
		dialog(reset.getString(R.string.no_existe_email_indicado));
		Ui.type(reset, R.id.TxtEmail, "ana@example.com");
		Ui.tap(reset.findViewById(R.id.BtnEnviar));
		dialog(reset.getString(R.string.enviados_nuevos_datos_acceso));

		List<String> mails = Files.readAllLines(Paths.get(System.getProperty("stub.log", "target/stub-server.log")));
		Ui.type(login, R.id.TxtUser, "ana1");
		Ui.type(login, R.id.TxtPass, mails.get(mails.size() - 1).replace("restablecerpass ana@example.com ", ""));
		Ui.tap(login.findViewById(R.id.BtnUsuarioREntrar));
		// Logging in with the mailed password reaches My Profile.
		P_MiPerfil profile = Ui.next(Ui.next(login, P_Registro.class), P_MiPerfil.class);
		Ui.waitUntil(() -> text(profile, R.id.TxtPerfilUsuario).equals("ana1"));
	}

	private static P_UsuarioRegistrado loginScreen() {
		// Opens the Profile tab and follows its registered-user button to the login screen.
		P_Registro tab = Robolectric.buildActivity(P_Registro.class).setup().get();
		Ui.tap(tab.findViewById(R.id.BtnMJUsuarioRegistrado));
		return Ui.next(tab, P_UsuarioRegistrado.class);
	}

	/** What a logged-in user has in "settings"; seeded users' password is secret1. */
	static void logInAs(String user) {
		// commit writes synchronously, so the next activity created already sees the stored user.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("user", user).putString("password", "secret1").commit();
	}

	/** A user registered on the server, name Ana Lund, password secret1. */
	static void seed(String user, String email, String phone) throws Exception {
		// The values are concatenated without escaping, so user, email and phone must need no URL
		// encoding. Every seeded user shares the same first name, surname and password.
		Ui.post("crearusuario", "nombre=Ana&apellidos=Lund&pass=secret1&idp=en&usuario=" + user + "&email=" + email
				+ "&movil=" + phone);
	}


	static String text(Activity a, int id) {
		// Fails with a ClassCastException if the id is not a TextView, and with a
		// NullPointerException if the view is absent.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for an error or notice dialog whose message holds the text. */
	private static void dialog(String text) {
		// Only the latest alert dialog counts, and only while it is showing. contains lets the
		// message hold extra text, and String.valueOf turns a missing message into "null" rather
		// than throwing.
		Ui.waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
		});
	}
}
