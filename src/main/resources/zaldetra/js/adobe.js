// Runs when a PDF viewer opens the exported file: prints it on the template's printer.
var pp = this.getPrintParams();
pp.printerName = "$printerName";
pp.interactive = pp.constants.interactionLevel.full;
this.print(pp);
