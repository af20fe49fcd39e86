package garbenex;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Tous les tests dans une seule JVM et dans cet ordre: le programme ne demarre qu'une fois, et
 * AppJobsTest fait la premiere connexion au telephone de remplacement.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({AppJobsTest.class, ReceiverRulesTest.class, SmsCallJobsTest.class, ContactJobsTest.class, DataJobsTest.class})
public class AllTests {
}
