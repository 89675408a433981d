/*
 * Tests MonteCarloSimulation on a 16-day price file: once converted to XLS, it goes through
 * calculateVARReturns, which must write a dated workbook with return columns on its first sheet
 * and a "MonteCarlo Var" sheet of ten confidence levels; main is checked for its usage message.
 * QuoteServiceTest reuses the static helpers, so their output affects both classes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import CSVToExcel.CSVToExcelConverter;

public class MonteCarloSimulationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A price file of 16 days, newest first; close 5 is not a number and close 10 is zero. */
	static String prices() {
		StringBuilder csv = new StringBuilder("Date,Open,High,Low,Close,Volume,Adj Close\n");
		for (int i = 1; i <= 16; i++) {
			// Close is 100 plus i*1.5 mod 7, since % binds before +: i=1 gives 101.5, i=2 gives
			// 103.0, and day i lands on sheet row i after the header.
			String close = i == 5 ? "n/a" : i == 10 ? "0" : String.valueOf(100 + i * 1.5 % 7);
			csv.append(String.format("2013-06-%02d,1,2,1,%s,1000,%s\n", 30 - i, close, close));
		}
		return csv.toString();
	}

	static Workbook open(File file) throws Exception {
		return WorkbookFactory.create(new FileInputStream(file));
	}

	/** Asserts the "MonteCarlo Var" sheet of the given workbook: ten labelled values, descending. */
	static void assertVarSheet(File workbook) throws Exception {
		Sheet var = open(workbook).getSheet("MonteCarlo Var");
		assertEquals("Confidence Level", var.getRow(3).getCell(1).getStringCellValue());
		assertEquals("Profit/Loss", var.getRow(3).getCell(2).getStringCellValue());
		assertEquals(13, var.getLastRowNum());
		for (int r = 4; r <= 13; r++) {
			// Row r is labelled (r-3)*10 percent, 10% at row 4 up to 100% at row 13, and each
			// profit/loss must not exceed the one in the row above.
			assertEquals((r - 3) * 10 + "%", var.getRow(r).getCell(1).getStringCellValue());
			if (r > 4) {
				assertTrue(var.getRow(r - 1).getCell(2).getNumericCellValue() >= var.getRow(r).getCell(2).getNumericCellValue());
			}
		}
	}

	static File workbookFor(File dir, String ticker) {
		return new File(dir, "Workbook_" + ticker + "_" + new SimpleDateFormat("MM_dd_yyyy").format(new Date()) + ".xls");
	}

	/** Runs main and returns what it printed. */
	static String printedByMain(String... args) {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// System.out is swapped for a buffer and restored in finally, so a throwing main does not
		// leave later tests printing into it.
		System.setOut(new PrintStream(printed));
		try {
			MonteCarloSimulation.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void returnsSkipBadClosesAndVarSheetIsWritten() throws Exception {
		File csv = tmp.newFile("prices.csv");
		File xls = new File(tmp.getRoot(), "prices.xls");
		Files.write(csv.toPath(), prices().getBytes());
		new CSVToExcelConverter().convertCSVTOXLS(csv.getPath(), xls.getPath());
		// tickerSymbol is static, so it names the output workbook for this and any later call in
		// the same JVM.
		MonteCarloSimulation.tickerSymbol = "TST";
		new MonteCarloSimulation().calculateVARReturns(xls.getPath());

		Workbook wb = open(workbookFor(tmp.getRoot(), "TST"));
		Sheet sheet = wb.getSheetAt(0);
		double x1 = Double.parseDouble(sheet.getRow(1).getCell(4).getStringCellValue());
		double x2 = Double.parseDouble(sheet.getRow(2).getCell(4).getStringCellValue());
		// With x1=101.5 and x2=103.0, column 11 holds the simple return (101.5-103)/103 ≈ -0.01456
		// and column 12 the log return ln(101.5/103).
		assertEquals((x1 - x2) / x2, sheet.getRow(1).getCell(11).getNumericCellValue(), 1e-12);
		assertEquals(Math.log(x1 / x2), sheet.getRow(1).getCell(12).getNumericCellValue(), 1e-12);
		// Row 5 holds n/a and row 10 holds 0; every return that pairs with either close, on rows
		// 4, 5, 9 and 10, must be left without cells.
		for (int row : new int[] { 4, 5, 9, 10 }) {
			Row r = sheet.getRow(row);
			assertNull("row " + row, r.getCell(11));
			assertNull("row " + row, r.getCell(12));
		}
		assertVarSheet(workbookFor(tmp.getRoot(), "TST"));
	}

	@Test
	public void randomsAreTenSetsOf500InMinusOneToOne() {
		TreeMap sets = new MonteCarloSimulation().generateRandomsNos();
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), new ArrayList(sets.keySet()));
		for (Object set : sets.values()) {
			assertEquals(500, ((ArrayList) set).size());
			for (Object value : (ArrayList) set) {
				assertTrue((Double) value >= -1 && (Double) value < 1);
			}
		}
	}

	@Test
	public void mainWithoutBothArgumentsPrintsUsageAndWritesNothing() throws Exception {
		String printed = printedByMain(tmp.getRoot().getPath());
		assertTrue(printed.contains("Usage : java MonteCarloSimulation <tickerSymbol>"));
		assertEquals(0, tmp.getRoot().list().length);
	}
}
