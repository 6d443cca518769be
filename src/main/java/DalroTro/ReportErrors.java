package DalroTro;

// The errors of the report handlers (ReportDownloader): the error factory Errors under the name they use.
public class ReportErrors extends Errors {
}
