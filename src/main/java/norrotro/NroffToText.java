/*
 * Converts nroff markup into paginated plain text in three passes, which the constructor runs in
 * order over shared state. formParagraphs scans the body after the first ".ad l" line and splits
 * it into paragraph entries, recording each entry's layout type, indent, temporary indent, keep
 * flags and .ne count in parallel arrays that share one index. formTxt turns each entry into Line
 * objects by filling, copying or centering its text at pWidth columns. formPaging then chooses
 * page breaks and inserts footers and headers built from the .ds lf, rf, lh, ch, rh and cf
 * strings. The passes must run in this order, and the result is read through convertedText.
 */
package norrotro;

public class NroffToText {
    
    /**
     * Masked nroff source; formParagraphs may append a newline to it when the last line of text
     * ends without one.
     */
    String orgText;
    /**
     * These per-paragraph arrays share one index, and their 10000 entries bound how many
     * paragraphs and output lines a document can produce.
     */
    String[] paragraph = new String[10000];
    Line[] line= new Line[10000];
    int[] pIdent = new int[10000];
    /**
     * Layout type per entry: 0 no-fill, 1 fill, 2 centered, 3 no-fill starting a new page, 4 fill
     * starting a new page; formTxt switches on these values.
     */
    int[] pType = new int[10000];                                                                                                  
    /**
     * Temporary indent from .ti, stored as the parameter plus one so that zero means none; readers
     * subtract one before using it.
     */
    int[] pTempI = new int[10000];
    /**
     * The .ne value per entry, copied into the entry's first Line as keepTogeather.
     */
    int[] keepPara = new int[10000];
    /**
     * True for entries between .KS and .KE; currentParaUnit carries this state forward as new
     * entries open.
     */
    boolean[] paraUnit = new boolean[10000];
    boolean currentParaUnit;
    int docStart;
    /**
     * lineCount ends as the number of entries formed, and lines is the number of Line objects that
     * formTxt filled.
     */
    int paraCount,lineCount,currentPos,currentMode,lines;
    int currentParam=0;
    /**
     * Header and footer parts taken from the .ds lh, ch, rh and lf, cf, rf requests; rFoot may
     * hold % for the page number.
     */
    String lHead,cHead,rHead,lFoot,rFoot,cFoot;
    String result;
    
    /**
     * Marks where the document body starts: getDocStart returns the index just after its first
     * occurrence.
     */
    static String startSeq = ".ad l\n";
    /**
     * Output width in columns; formPaging uses pLength minus 5 as the row limit for a page body.
     */
    static int pWidth = 72;
    static int pLength = 56;

    /**
     * Creates a new instance of NroffToText
     */
    public NroffToText(String inpMasked,String inpRawNroff, String inpTxt) {
        // Header and footer strings are read first because the paging pass needs them; a missing
        // .ds line yields an empty string.
        orgText = inpMasked;
        lFoot = getValue(".ds lf");
        rFoot = getValue(".ds rf");
        lHead = getValue(".ds lh");
        cHead = getValue(".ds ch");
        rHead = getValue(".ds rh");
        cFoot = getValue(".ds cf");
        docStart = getDocStart();
        // docStart is zero only when ".ad l" was not found, since a match at index 0 gives 6; in
        // that case conversion stops and the result is an error message.
        if(docStart == 0){
            result = "Not a valid nroff I-D";
            return;
        }
        formParagraphs();
        lines=formTxt();
        result = formPaging();
    }
    

 /**
  * Finds the first case-insensitive match of the request text, skips the spaces after it and takes
  * the rest of that line. A value longer than two characters then has its escapes handled: \% and
  * \& are dropped, \' loses only its backslash, other backslashes are kept, and \" cuts the rest
  * off as a comment before trimming. For example, 'Title\&x \" note' becomes 'Titlex'. Shorter
  * values are returned as read.
  */
 private String getValue(String searchString){
     String out="";
     StringBuffer b = new StringBuffer();
     for(int i=0;i<orgText.length()-searchString.length();i++){
         if(orgText.substring(i,i+searchString.length()).equalsIgnoreCase(searchString)){
            int j = i+searchString.length();
            // cCode gives a newline code past the end of the text, so this space skip stops there.
            for(;cCode(j)==' ';j++){}            
            for(;j<orgText.length() && cCode(j)!='\n'; j++){
                b.append(orgText.charAt(j));               
            }
            break;
         }
     }
     out = b.toString();
     b.delete(0,b.length());
     boolean comment = false;
    if(out.length()>2){
        for(int i=0;i<out.length()-1;i++){
            if(!comment){
                int cCA = out.charAt(i);
                int cCB = out.charAt(i+1);
                if(cCA=='\\'){
                    switch (cCB) {
                    case '%' :
                    case '&' : i++;
                    break;
                    case '"' : comment = true;
                    break;
                    case '\'' : break;
                    default : b.append(out.charAt(i));
                    }
                }else{
                    b.append(out.charAt(i));
                }
            }
        }
        // The loop above works on character pairs and stops one short, so the final character is
        // added here unless a comment has started.
        if(!comment) b.append(out.substring(out.length()-1,out.length()));
        out = b.toString().trim();
    }
     return out;
 }


    /**
     * Centers cHead in pWidth columns, puts lHead before it and pads so rHead ends at the right
     * edge. Both gaps are clamped at zero, so overlong parts simply run together. For example,
     * lengths 10, 20 and 12 give lSpace (72-20)/2-10 = 16 and rSpace 72-10-16-20-12 = 14, which
     * makes a 72-column line.
     */
    private String makeHeader(){
        int lSpace=0,rSpace=0;
        int lhLength=lHead.length();
        int chLength=cHead.length();
        int rhLength=rHead.length();
        
        lSpace=(pWidth-(chLength))/2;
        lSpace=lSpace-(lhLength);
        if(lSpace<0) lSpace=0;
        rSpace=pWidth-lhLength-lSpace-chLength-rhLength;
        if(rSpace<0) rSpace=0;
        StringBuffer b =new StringBuffer();
        b.append(lHead);
        for(int i=0;i<lSpace;i++) b.append(" ");
        b.append(cHead);
        for(int i=0;i<rSpace;i++) b.append(" ");
        b.append(rHead);
        return b.toString();
    }


  /**
   * Lays the footer out the same way as makeHeader. The right part is built from rFoot, with each
   * % replaced by the page number and the word FORMFEED skipped when more characters follow it.
   * For example, 'Page %' on page 3 becomes 'Page 3'.
   */
  private String makeFooter(int page){
        StringBuffer b =new StringBuffer(),rf=new StringBuffer();
        String outRFooter="";
        if(rFoot.length()>0){
            for(int i=0;i<rFoot.length();i++){
                if(i+8<rFoot.length() && rFoot.substring(i,i+8).equals("FORMFEED")) i=i+8;
                if(rFoot.substring(i,i+1).equals("%")){
                    rf.append(page);
                }else {
                    rf.append(rFoot.charAt(i));
                }
            }
            outRFooter=rf.toString();
        }
        int lSpace=(pWidth-(cFoot.length()))/2;
        lSpace=lSpace-(lFoot.length());
        if(lSpace<0) lSpace=0;
        int rSpace=pWidth-lFoot.length()-lSpace-cFoot.length()-outRFooter.length();
        if(rSpace<0) rSpace=0;
        b.append(lFoot);
        for(int i=0;i<lSpace;i++) b.append(" ");
        b.append(cFoot);
        for(int i=0;i<rSpace;i++) b.append(" ");
        b.append(outRFooter);
        return b.toString();
    }
    
    /**
     * Builds the text placed between two pages: three line ends, the footer of the finished page,
     * a form feed on its own line, then the next header followed by two blank lines. formPaging
     * pads the final page to match these three leading line ends.
     */
    private String getPageBreak(int page){
        StringBuffer b = new StringBuffer();
        b.append(" "+'\n'+'\n'+'\n');
        b.append(makeFooter(page)+'\n'+'\f'+'\n');
        b.append(makeHeader()+'\n'+'\n'+'\n');
        return b.toString();
    }
    
    /**
     * Returns the body start index, or 0 when the marker is absent.
     */
    private int getDocStart(){
        int start = 0;
        for(int i=0;i<orgText.length()-startSeq.length();i++){
            if(orgText.substring(i,i+startSeq.length()).equalsIgnoreCase(startSeq)){
                start = i+startSeq.length(); 
                break;
            }
        }
        return start;
    }
    
    /**
     * Scans the body one character at a time and tracks whether it is at the start of a source
     * line. Lines that begin with a dot are requests, parsed by getCommand; other text is gathered
     * in pg and closed into paragraph[count] according to the current type. No-fill and centered
     * lines close at each newline, while fill lines are joined until a blank line or a request.
     * Closing an entry copies its type and indent to the next index so state carries forward, and
     * types 3 and 4 fall back to 0 and 1 so that a page break applies to one entry.
     */
    private void formParagraphs(){
        boolean lineStart = true;
        boolean lineFill = false;
        int count = 0;
        pIdent[count]=0;
        // remCent counts the centered lines still due after the current one; titleI holds the
        // indent to restore after a .ti line.
        int remCent = 0;
        int titleI = 0;
        int titleT = 0;
        boolean title = false;
        StringBuffer pg = new StringBuffer();
        Cmd cd1;
        int tCount;
        int cCA;
        int cCB;
        int pt=0;
        currentParaUnit=false;
        for(int i=docStart;i<orgText.length();i++){
            paraUnit[count] = currentParaUnit;
            if(lineStart && orgText.substring(i,i+1).equals(".")){
                i++;
                lineStart=false;
                // A request ends any fill paragraph being gathered, and a break type of 4 is
                // reduced to 1 on the new entry.
                if(lineFill){
                    paragraph[count] = pg.toString();
                    pType[count+1]=pType[count];
                    pIdent[count+1]=pIdent[count];
                    count++;
                    if(pType[count]==4) pType[count]=1;
                    paraUnit[count] = currentParaUnit;
                    lineFill=false;
                }                
                cd1=getCommand(i);
                if(cd1.command.equalsIgnoreCase("in")){
                    pIdent[count]=cd1.parameter;
                    titleI=pIdent[count];
                }
                // .nf selects no-fill from types 0, 1 and 2, while a pending break (3 or 4)
                // becomes 3.
                if(cd1.command.equalsIgnoreCase("nf")) {
                    if(pType[count]<3) {
                        pType[count]=0;
                    } else {
                        pType[count]=3;
                    }
                }
                // .fi turns types 0, 1 and 2 into fill 1, and turns 3 and 4 into 4 so the break is
                // kept.
                if(cd1.command.equalsIgnoreCase("fi")){
                    if(pType[count]==3) pType[count]=4;
                    if(pType[count]<4) {
                        pType[count]=1;
                    } else {
                        pType[count]=4;
                    }
                }
                // .ce N centers this line and N-1 more. For example, .ce 3 sets remCent to 2,
                // which drops to 1 and then 0 as the first two lines close; when the third line
                // closes with remCent at 0, the next entry turns to fill 1. With no parameter, one
                // line is centered.
                if(cd1.command.equalsIgnoreCase("ce")){
                    pType[count]=2;
                    remCent=cd1.parameter-1;
                    if(remCent<1) remCent=0;
                }
                // .ti N sets a temporary indent for this entry only and sets title, so the
                // standing indent saved in titleI is restored when the entry closes.
                if(cd1.command.equalsIgnoreCase("ti")){
                    titleI=pIdent[count];
                    title=true;
                    pTempI[count]=cd1.parameter+1;
                }
                // .bp turns no-fill into 3 and any other type into 4, so the first Line built from
                // this entry starts a page.
                if(cd1.command.equalsIgnoreCase("bp")){
                    if(pType[count]==0){
                        pType[count]=3;
                    }else{
                        pType[count]=4;
                    }
                } 
                
                // .tl stores the formatted title from getCommand as a finished no-fill entry at
                // indent 0; the next entry inherits the type and indent that were current.
                if(cd1.command.equalsIgnoreCase("tl")){
                    paragraph[count] = cd1.pText;
                    lineStart=true;
                    pType[count+1]=pType[count];
                    pIdent[count+1]=pIdent[count];
                    pType[count]=0;
                    pIdent[count]=0;
                    count++;
                }
                // .sp N adds N empty entries, at least one, and each inherits the current type;
                // the entry after them then has 3 or 4 reduced to 0 or 1.
                if(cd1.command.equalsIgnoreCase("sp")){
                    if(cd1.parameter<1) cd1.parameter=1;
                    for(int k=0;k<cd1.parameter;k++){
                        paragraph[count] = "";
                        lineStart=true;
                        pType[count+1]=pType[count];
                        pIdent[count+1]=pIdent[count];
                        count++;
                    }
                    if(pType[count]==3) pType[count]=0;
                    if(pType[count]==4) pType[count]=1;
                    if(title){
                        title = false;
                        pIdent[count]=titleI;
                    }
                }
                // .KS and .KE switch keep mode on and off for this entry and later ones;
                // formPaging tries to keep consecutive bound lines on one page.
                if(cd1.command.equalsIgnoreCase("KE")){
                    paraUnit[count] = false;
                    currentParaUnit=false;
                }
                
                if(cd1.command.equalsIgnoreCase("KS")) {
                    paraUnit[count] = true;
                    currentParaUnit=true;
                }
                if(cd1.command.equalsIgnoreCase("ne")){
                    keepPara[count] = cd1.parameter;
                }
                // cd1.length reaches the request line's newline, and the loop increment then steps
                // over it, so the next character begins a new line.
                i=i+cd1.length;                
                lineStart=true;
            }else{
                // At a line start, a line holding only spaces is moved to its newline so that it
                // acts as a blank line; leading spaces before text stay part of the text.
                if(lineStart) {
                    tCount=i;
                    for(;cCode(tCount)==' '&& tCount<orgText.length()-1;tCount++){                        
                        if(cCode(tCount+1)=='\n') i=tCount+1;                        
                    }
                }
                // This is the first text of a new entry; a blank line here becomes an empty entry
                // and advances the centered count just as a text line would.
                if (lineStart && !lineFill){
                    pg.delete(0,pg.length());
                    if(cCode(i)=='\n'){
                        paragraph[count] = pg.toString();
                        lineStart=true;
                        pType[count+1]=pType[count];
                        pIdent[count+1]=pIdent[count];
                        count++;
                        paraUnit[count] = currentParaUnit;
                        if(pType[count]==3) pType[count]=0;
                        if(pType[count]==4) pType[count]=1;
                        if(pType[count]==2){
                            if(remCent>0){
                                remCent--;
                            } else {
                                pType[count]=1;
                            }
                        }
                        
                    }else{
                        pg.append(orgText.charAt(i));
                        lineStart=false;
                        lineCount=count;
                        // When the last character of the text begins a line, a newline is appended
                        // to orgText so the loop runs once more and closes the entry.
                        if(i==orgText.length()-1){
                            StringBuffer bb = new StringBuffer();
                            bb.append(orgText + '\n');
                            orgText=bb.toString();
                        }                        
                    } 
                }else{
                    if(i<orgText.length()-2){
                        tCount=0;
                        cCA = orgText.charAt(i);
                        cCB = orgText.charAt(i+1);
                        // A \" starts a comment, so the index jumps to the line's newline and the
                        // rest of the line is ignored.
                        if(cCA=='\\' &&  cCB=='"'){
                            for(tCount=i+2;cCode(tCount)!='\n'&& tCount<orgText.length();tCount++) {}
                            i=tCount;                            
                        }
                    }                    
                    // This handles the end of a source line or the last character of the text; at
                    // the very end, that character is added and the entry stored before the checks
                    // below.
                    if(cCode(i)=='\n'|(i+1==orgText.length())){
                        pt=pType[count];
                        lineStart=true;
                        if(i+1==orgText.length()){
                            pg.append(orgText.charAt(i));
                            paragraph[count++]=pg.toString();
                            pg.delete(0,pg.length());
                        }
                        // No-fill, centered and break-no-fill text closes one entry per source
                        // line. Here lineFill being true means a blank line followed filled text,
                        // so the fill paragraph closes and an empty entry is added as its
                        // separator.
                        if(pt==0 | pt==2 |  pt==3 | lineFill){
                            paragraph[count] = pg.toString();
                            pType[count+1]=pType[count];
                            pIdent[count+1]=pIdent[count];
                            count++;
                            paraUnit[count] = currentParaUnit;
                            if(lineFill){
                                paragraph[count] = "";
                                lineStart=true;
                                pType[count+1]=pType[count];
                                pIdent[count+1]=pIdent[count];
                                if(pType[count]==3) pType[count]=0;
                                if(pType[count]==4) pType[count]=1;                            
                                count++;
                                paraUnit[count] = currentParaUnit;
                            }
                            lineFill=false;
                            if(pType[count]==3) pType[count]=0;
                            if(pType[count]==4) pType[count]=1;
                            if(title){
                                title = false;
                                pIdent[count]=titleI;
                            }
                            if(pType[count]==2){
                                if(remCent>0){
                                    remCent--;
                                } else {
                                    pType[count]=1;
                                }
                            }
                        } else {
                            // In fill mode the newline becomes one joining space, unless a space
                            // is already on either side or the next line starts with '.', '-' or a
                            // newline.
                            lineFill=true;
                            if( cCode(i-1) != ' ' && cCode(i+1) != ' ' && cCode(i+1) != '.' && cCode(i+1) != '-' &&
                                cCode(i+1)!= '\n' && i<orgText.length()){
                                pg.append(" ");
                            }
                        }
                        
                    }else{                        
                        // For an ordinary character, a following text line in fill mode continues
                        // the same entry, so lineFill is cleared.
                        pg.append(orgText.charAt(i));
                        lineStart=false;
                        lineFill=false;
                        lineCount=count;
                    }
                }
            }
        }
        // lineCount becomes the number of entries that formTxt will read.
        lineCount=count;
    }
    
    /**
     * Converts entries 0 to lineCount-1 into Line objects and returns how many it filled.
     * line[lin] is created ahead of time so its page-break, bind and keep flags can be set before
     * its text; the last one created stays empty and is not counted. Each entry first loses a
     * trailing newline and, if longer than two characters, a leading \&.
     */
    private int formTxt(){
        StringBuffer oLine = new StringBuffer();
        int lin=0;
        int ident=0;
        line[lin]=new Line();
        for(int i=0;i<lineCount;i++){
            String s = paragraph[i];
            if(s.length()>0){
                if(s.charAt(s.length()-1) == '\n') paragraph[i]=s.substring(0,s.length()-1);
            }
            oLine.delete(0,oLine.length());
            if(paragraph[i].length()>2) {
                int cCA = paragraph[i].charAt(0);
                int cCB = paragraph[i].charAt(1);
                if(cCA=='\\' && cCB== '&'){
                    paragraph[i]=paragraph[i].substring(2,paragraph[i].length());
                }
            }
            // A no-fill entry is copied as one line, indented by the temporary indent if .ti set
            // one and by the standing indent otherwise; an empty entry gets no indent.
            if(pType[i]==0 | pType[i]==3){
                if(pType[i]==3) line[lin].pageBreak=true;
                if(paraUnit[i]) line[lin].bind=true; 
                if(keepPara[i]>0) line[lin].keepTogeather=keepPara[i];
                if(paragraph[i].length()>0) {
                    ident=pIdent[i];
                    if(pTempI[i]>0) ident=pTempI[i]-1;
                    for(int j=0; j<ident;j++) oLine.append(" ");
                }
                oLine.append(paragraph[i]+'\n');
                line[lin++].text=oLine.toString();
                line[lin]=new Line();
            }
            // Wraps fill entries into lines of at most pWidth columns. nw collects the next word
            // together with the space before it; lPos is the column including nw, and currentPPos
            // is the column of committed text. A word is flushed at a space, after a hyphen or at
            // the last character. A word that does not fit starts a new line at the standing
            // indent with its leading space trimmed, so a .ti indent affects only the first line.
            if(pType[i]==1 | pType[i]==4){
                boolean tempIdentDone;
                int lPos=0;                
                int currentPPos=0;
                StringBuffer nw =new StringBuffer();
                if(pType[i]==4) line[lin].pageBreak=true;
                if(paraUnit[i]) line[lin].bind=true;
                if(keepPara[i]>0) line[lin].keepTogeather=keepPara[i];
                // An empty fill entry yields one blank line.
                if(paragraph[i].length()==0) {
                    oLine.append('\n');
                    line[lin++].text=oLine.toString();
                    oLine.delete(0,oLine.length());
                    line[lin]=new Line();
                }
                tempIdentDone=false;
                for(int k=0;k<paragraph[i].length();k++){
                    if(lPos==0) {
                        ident=pIdent[i];
                        if(!tempIdentDone && pTempI[i]>0) {
                            ident=pTempI[i]-1;
                            tempIdentDone=true;
                        }
                        for(int j=0; j<ident;j++) {
                            oLine.append(" ");
                            lPos++;
                        }
                    }
                    char cc =paragraph[i].charAt(k);
                    int ccasc=cc;
                    if((ccasc==32)|(ccasc==45)|(k==paragraph[i].length()-1)){
                        if((ccasc==45)|(k==paragraph[i].length()-1)) {
                            nw.append(cc);
                            lPos++;
                        }
                        // pWidth is the output width. Example: currentPPos 68 plus " word" (5) is
                        // 73, so the word wraps.
                        if(nw.toString().length()+currentPPos<=pWidth) {
                            oLine.append(nw.toString());
                            nw.delete(0,nw.length());
                            currentPPos=lPos;
                       }else{
                            if(paraUnit[i]) line[lin].bind=true;
                                oLine.append('\n');
                                line[lin++].text=oLine.toString();
                                oLine.delete(0,oLine.length());
                                line[lin]=new Line();
                            lPos=0;
                            oLine.delete(0,oLine.length());
                            for(int j=0; j<pIdent[i];j++) {
                                oLine.append(" ");
                                lPos++;
                            }
                            oLine.append(nw.toString().trim());
                            lPos = lPos+nw.toString().trim().length();
                            nw.delete(0,nw.length());
                            currentPPos=lPos;
                        }
                    }                   
                    // The last character closes the paragraph's final line. Otherwise every
                    // character except a hyphen, spaces included, goes into nw; a hyphen was
                    // already added before the fit check.
                    if(k==paragraph[i].length()-1){
                        if(paraUnit[i]) line[lin].bind=true;
                        oLine.append('\n');
                        line[lin++].text=oLine.toString();
                        oLine.delete(0,oLine.length());
                        line[lin]=new Line();
                    }else{
                        if(ccasc!=45) {
                        nw.append(cc);
                        lPos++;
                        }
                    }
                }
            }
            // A centered entry gets (pWidth - length)/2 leading spaces; for example, 20 characters
            // give 26 spaces, and text wider than pWidth gets none.
            if(pType[i]==2){
                oLine.delete(0,oLine.length());
                int lSpace = (pWidth-paragraph[i].length())/2;
                for(int j=0; j<lSpace;j++) oLine.append(" ");
                if(paraUnit[i]) line[lin].bind=true;
                if(keepPara[i]>0) line[lin].keepTogeather=keepPara[i];
                oLine.append(paragraph[i]);
                oLine.append('\n');
                line[lin++].text=oLine.toString();
                line[lin]=new Line();                
            }
        }
        return lin;
    }
    
    /**
     * Works in three passes over the Line list. The first pass gives the first line of each run of
     * consecutive bound lines a keepTogeather equal to the run's length. The second marks page
     * breaks: brk is 51 and lnCnt starts at 3, so up to 48 counted lines fit on a page, and blank
     * lines at the top of a page are not counted. The third writes the text using the same
     * counting and pads each page to brk before the page-break block.
     */
    private String formPaging(){
        int brk = pLength-5,page;
        StringBuffer b = new StringBuffer();
        int lnCnt=3;
        boolean keep = false;
        int count=0,pos=0;
        for(int i=0;i<lines;i++){
            if(!keep&&line[i].bind) {
                keep =true;
                count=1;
                pos = i;
            }else if(keep&&line[i].bind){
                count++;
                line[pos].keepTogeather=count;
            }
            if(!line[i].bind) keep =false;
        }
        
        for(int i=0;i<lines;i++){
            if((lnCnt==brk)|line[i].pageBreak){
                line[i].pageBreak=true;
                lnCnt=3;
            }
            // A keep block of more than one line that would pass brk moves to a new page, unless
            // the page is still empty; for example, 10 bound lines at lnCnt 45 give 55 > 51, so
            // the break comes before them.
            if(line[i].keepTogeather>1 && lnCnt>3 && line[i].keepTogeather+lnCnt>brk){
                line[i].pageBreak=true;
                lnCnt=3;
            }
            // Blank lines at the top of a page are not counted here, and the output pass does not
            // print them either.
            if((lnCnt>3)|(line[i].text.trim().length()>0)) lnCnt++;
        }
        
        // The first page starts with four line ends and no header.
        b.append(" "+'\n'+'\n'+'\n'+'\n');
        page=1;
        lnCnt=3;
        for(int i=0;i<lines;i++){
            if((line[i].pageBreak)){
                if(lnCnt<brk) {                       
                    for(int j=lnCnt;j<brk;j++){
                        b.append('\n');
                    }
                }
                b.append(getPageBreak(page++));
                lnCnt=3;
            }
            if((lnCnt>3)|(line[i].text.trim().length()>0)){
                b.append(line[i].text);
                lnCnt++;
            }
        }
        // Pads the last page to brk plus the three line ends that getPageBreak places before a
        // footer, so the final footer lands on the same row as the others.
        for(int j=lnCnt;j<brk+3;j++){
                b.append('\n');
        }
        b.append( makeFooter(page));
        b.append('\n');
        return b.toString();
    }
    
    
    /**
     * Reads the request at aPos. The two characters after the dot, trimmed, become the command;
     * the digits on the rest of the line before any \" comment, joined together, become the
     * parameter; and length is the distance to the line's newline. A parameter with no digits or
     * more than three becomes 0. For example, '.sp 2' gives sp and 2, '.in 1234' gives 0, and '.in
     * -3' gives 3 because signs are ignored.
     */
    private Cmd getCommand(int aPos){
        Cmd cmd1 = new Cmd();
      
        int i=aPos;
        // With two characters or fewer left, the Cmd is returned as it was constructed.
        if(orgText.length()-aPos>2){
            cmd1.command=orgText.substring(aPos,aPos+2).trim();
            cmd1.length=2;
            i=i+2;
            int comment =0;
            StringBuffer b =new StringBuffer();
            StringBuffer txt = new StringBuffer();
            for(;i<orgText.length()&&(cCode(i)!='\n');i++){
                txt.append(orgText.charAt(i));
                if( cCode(i)>47 && cCode(i)<58 && comment<2) b.append(orgText.charAt(i));
                if(i<orgText.length()-2){
                    int cCA = orgText.charAt(i);
                    int cCB = orgText.charAt(i+1);
                    if(cCA=='\\' && cCB=='"'){
                        comment=2;
                    }
                }
            }
            cmd1.length=i-aPos;            
            String para = b.toString();
            if(para.length()==0 | para.length()>3) para="0";
            cmd1.parameter=Integer.valueOf(para);
            para =txt.toString().trim();
            // .tl text is split at apostrophes: the parts after the first, second and third
            // apostrophes become the left, center and right parts, and pText is built only when
            // there are at least four apostrophes.
            if(cmd1.command.equalsIgnoreCase("tl") && para.length()>3) {    
                int paraCnt=0;
                String[] tl=new String[4];
                int[] len = new int[4];
                b.delete(0,b.length());
                for(i=0;i<para.length();i++){
                    int cCA = para.charAt(i);
                    switch (cCA) {
                        case '\''  : 
                        if(paraCnt>0&& paraCnt<4) {
                            tl[paraCnt]=b.toString();
                            len[paraCnt]=tl[paraCnt].length();
                            b.delete(0,b.length());
                        }
                        paraCnt++;
                        break;
                        default : b.append(para.charAt(i));
                    }
                }
                // The center part is centered on column 36, unless the right part plus half the
                // center part reaches that column or the left part is longer than half the width;
                // in that case it is centered in the gap between the left and right parts. The
                // right part is right-aligned to pWidth when it fits. For example, lengths 10, 20
                // and 10 place the center part at column 26 and the right part at 62.
                if(paraCnt>3){
                    int center = pWidth/2;
                    if(len[3]+len[2]/2>center-1|len[1]>pWidth/2){
                        center=(len[1]+(pWidth-len[3]))/2;
                    }
                    int p2=center-(len[2]/2);
                    
                    b.delete(0,b.length());
                    b.append(tl[1]);
                    if(b.length()<p2) for(i=b.length();i<p2;i++) b.append(" ");
                    b.append(tl[2]);
                    if(b.length()+tl[3].length()<pWidth) for(i=b.length();i<pWidth-tl[3].length();i++) b.append(" ");
                    b.append(tl[3]);
                    cmd1.pText=b.toString();
                }
            }
        }
        return cmd1;
    }
    
   /**
    * Returns the character code at loc, or 10 (newline) past the end, so scanning loops can read
    * ahead without bounds checks and treat the end of the text as a line end.
    */
   private int cCode(int loc){
        int c;
        if(loc>orgText.length()-1) {
            c =10;
        }else{
           c= orgText.charAt(loc);
        }
        return c;
    }
    
    /**
     * Returns the converted text, or the error message when no ".ad l" line was found.
     */
    public String convertedText(){
        return result;
    }
    
}
