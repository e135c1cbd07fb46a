/*
 * Turns a mailto link into an ACTION_SEND intent of type message/rfc822. After dropping the
 * mailto: prefix, it finds cc, bcc, subject and body by either their ?name= or &name= marker. It
 * cuts each part from its marker to the next marker present and strips the marker. Only the parts
 * it finds go into intent extras. Only %20 in the subject and body, and %0A in the body, are
 * decoded.
 */
package net.lanlemex.viewer.utils;

import android.content.Intent;

public class EmailUtil {

    /**
     * Each field has two markers: the ? form for the first parameter and the & form for later
     * ones.
     */
    private static final String SCHEME_CC_2 = "?cc=";
    private static final String SCHEME_CC = "&cc=";
    private static final String SCHEME_BCC_2 = "?bcc=";
    private static final String SCHEME_BCC = "&bcc=";
    private static final String SCHEME_SUBJECT_2 = "?subject=";
    private static final String SCHEME_SUBJECT = "&subject=";
    private static final String SCHEME_BODY_2 = "?body=";
    private static final String SCHEME_BODY = "&body=";
    public static final String SCHEME_MAILTO = "mailto:";

    public static Intent buildIntentAccordingLink(String emailData) {
        // replaceFirst takes a regex; here it matches the literal text mailto: at its first
        // occurrence in the string.
        emailData = emailData.replaceFirst(SCHEME_MAILTO, "");
        // The address is always extracted, so the intent always gets EXTRA_EMAIL, even if that
        // value is empty.
        boolean hasEmail = true;
        boolean hasEmailCC = emailData.contains(SCHEME_CC) ||
                emailData.contains(SCHEME_CC_2);
        boolean hasEmailBCC = emailData.contains(SCHEME_BCC) ||
                emailData.contains(SCHEME_BCC_2);
        boolean hasSubject = emailData.contains(SCHEME_SUBJECT) ||
                emailData.contains(SCHEME_SUBJECT_2);
        boolean hasBody = emailData.contains(SCHEME_BODY) ||
                emailData.contains(SCHEME_BODY_2);
        // Positions stay 0 for absent fields; they are only read when the matching has-flag is
        // true.
        int posEmail = 0;
        int posEmailCC = 0;
        int posEmailBCC = 0;
        int posEmailSubject = 0;
        int posEmailBody = 0;
        String emailCCScheme = SCHEME_CC;
        String emailBCCScheme = SCHEME_BCC;
        String emailBodyScheme = SCHEME_BODY;
        String emailSubjectScheme = SCHEME_SUBJECT;
        if (hasEmailCC) {
            int pos1 = emailData.indexOf(SCHEME_CC);
            int pos2 = emailData.indexOf(SCHEME_CC_2);
            // When both forms occur, the & form wins, and its marker is the one stripped later.
            if (pos1 != -1) {
                posEmailCC = pos1;
            } else if (pos2 != -1) {
                posEmailCC = pos2;
                emailCCScheme = SCHEME_CC_2;
            }
        }
        if (hasEmailBCC) {
            int pos1 = emailData.indexOf(SCHEME_BCC);
            int pos2 = emailData.indexOf(SCHEME_BCC_2);
            if (pos1 != -1) {
                posEmailBCC = pos1;
            } else if (pos2 != -1) {
                posEmailBCC = pos2;
                emailBCCScheme = SCHEME_BCC_2;
            }
        }
        if (hasSubject) {
            int pos1 = emailData.indexOf(SCHEME_SUBJECT);
            int pos2 = emailData.indexOf(SCHEME_SUBJECT_2);
            if (pos1 != -1) {
                posEmailSubject = pos1;
            } else if (pos2 != -1) {
                posEmailSubject = pos2;
                emailSubjectScheme = SCHEME_SUBJECT_2;
            }
        }
        if (hasBody) {
            int pos1 = emailData.indexOf(SCHEME_BODY);
            int pos2 = emailData.indexOf(SCHEME_BODY_2);
            if (pos1 != -1) {
                posEmailBody = pos1;
            } else if (pos2 != -1) {
                posEmailBody = pos2;
                emailBodyScheme = SCHEME_BODY_2;
            }
        }
        String email = "";
        String emailCC = "";
        String emailBCC = "";
        String emailSubject = "";
        String emailBody = "";
        if (hasEmail && hasEmailCC) {
            email = emailData.substring(posEmail, posEmailCC);
        } else if (hasEmail && hasEmailBCC) {
            email = emailData.substring(posEmail, posEmailBCC);
        } else if (hasEmail && hasSubject) {
            email = emailData.substring(posEmail, posEmailSubject);
        } else if (hasEmail && hasBody) {
            email = emailData.substring(posEmail, posEmailBody);
        } else if (hasEmail) {
            email = emailData;
        }
        // Each field ends at the next field present in that fixed order, so the cuts expect the
        // link to list cc, bcc, subject and body in that order.
        if (hasEmailCC && hasEmailBCC) {
            emailCC = emailData.substring(posEmailCC, posEmailBCC);
        } else if (hasEmailCC && hasSubject) {
            emailCC = emailData.substring(posEmailCC, posEmailSubject);
        } else if (hasEmailCC && hasBody) {
            emailCC = emailData.substring(posEmailCC, posEmailBody);
        } else if (hasEmailCC) {
            emailCC = emailData.substring(posEmailCC);
        }
        // replace removes every copy of the marker, not just the leading one.
        emailCC = emailCC.replace(emailCCScheme, "");
        if (hasEmailBCC && hasSubject) {
            emailBCC = emailData.substring(posEmailBCC, posEmailSubject);
        } else if (hasEmailBCC && hasBody) {
            emailBCC = emailData.substring(posEmailBCC, posEmailBody);
        } else if (hasEmailBCC) {
            emailBCC = emailData.substring(posEmailBCC);
        }
        emailBCC = emailBCC.replace(emailBCCScheme, "");
        if (hasSubject && hasBody) {
            emailSubject = emailData.substring(posEmailSubject, posEmailBody);
        } else if (hasSubject) {
            emailSubject = emailData.substring(posEmailSubject);
        }
        emailSubject = emailSubject.replace(emailSubjectScheme, "");
        if (hasBody) {
            emailBody = emailData.substring(posEmailBody);
        }
        emailBody = emailBody.replace(emailBodyScheme, "");
        emailSubject = emailSubject.replace("%20", " ");
        emailBody = emailBody.replace("%20", " ").replace("%0A", "\n");
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        // Each recipient field is a one-element array, so a cc value containing commas stays a
        // single string.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        if (hasEmailCC) {
            emailIntent.putExtra(Intent.EXTRA_CC, new String[]{emailCC});
        }
        if (hasEmailBCC) {
            emailIntent.putExtra(Intent.EXTRA_BCC, new String[]{emailBCC});
        }
        if (hasSubject) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        }
        if (hasBody) {
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        }
        return emailIntent;
    }

}
