/*
 * Round-trips a three-line CSV through convertCSVTOXLS and reads the first sheet back with
 * WorkbookFactory, checking that each comma-separated value landed as a string cell at its line's
 * row and its value's column.
 */
package CSVToExcel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVToExcelConverterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void everyValueBecomesATextCellAtItsRowAndColumn() throws Exception {
		File csv = tmp.newFile("in.csv");
		File xls = new File(tmp.getRoot(), "out.xls");
		String[][] lines = { { "Date", "Close" }, { "2013-07-05", "20.50" }, { "2013-07-03", "20.10" } };
		Files.write(csv.toPath(), "Date,Close\n2013-07-05,20.50\n2013-07-03,20.10\n".getBytes());
		new CSVToExcelConverter().convertCSVTOXLS(csv.getPath(), xls.getPath());
		Sheet sheet = WorkbookFactory.create(new FileInputStream(xls)).getSheetAt(0);
		// getLastRowNum is zero-based, so 2 means the three lines became rows 0 to 2 and the
		// trailing newline added no row.
		assertEquals(2, sheet.getLastRowNum());
		for (int r = 0; r < lines.length; r++) {
			for (int c = 0; c < 2; c++) {
				Cell cell = sheet.getRow(r).getCell(c);
				assertEquals(Cell.CELL_TYPE_STRING, cell.getCellType());
				assertEquals(lines[r][c], cell.getStringCellValue());
			}
		}
	}
}
