/*
 * Generates XML menu files on shared storage from layout TSV files and SKT files, working on a
 * single background thread. A start queues a run with "thai". Bound clients can call
 * generate(String) directly. That method stores the params, reads status files, then runs the Thai
 * path, the international path or both. The Thai path either rewrites XML text cached in shared
 * preferences through NodeInst, or parses each SKT file listed in the layout TSV and caches the
 * results afterwards. Parsers receive the current menu group through GlobalVariables, so that
 * field must be set before each parse call.
 */
package com.taldemex.xmlgenerator;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.taldemex.xmlgenerator.generators.TrickerEvGenerator;
import com.taldemex.xmlgenerator.models.MenuGroup;
import com.taldemex.xmlgenerator.models.MenuGroupInter;
import com.taldemex.xmlgenerator.models.MenuInter;
import com.taldemex.xmlgenerator.models.NameDescription;
import com.taldemex.xmlgenerator.parsers.SKTParser;
import com.taldemex.xmlgenerator.parsers.TSVParser;
import com.taldemex.xmlgenerator.parsers.YAMLParser;
import com.taldemex.xmlgenerator.utils.StatusReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class XmlGeneratorService extends Service {

    /**
     * Every bind returns this same binder; LocalBinder hands out the service instance itself, so
     * in-process clients can call generate(String) without going through onStartCommand.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Jobs queued by onStartCommand run one after another on this one thread, in the order the
     * starts arrive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public class LocalBinder extends Binder {
        public XmlGeneratorService getService() {
            return  XmlGeneratorService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // shutdown lets already queued runs finish but rejects new ones, so a start arriving after
        // destruction would be refused by execute.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start queues a full run with "thai" only, so the international path never runs from
        // a start. Exceptions are logged here rather than rethrown, so the executor thread
        // survives for later starts.
        executor.execute(() -> {
            try {

                Log.v("XML-GEN-INIT","start service");

                generate("thai");

            } catch (Exception ex){
                Log.v("XML-GEN-EXCP","Exception: " + ex.getMessage());
            }
        });


        // If the process is killed, the system does not recreate the service to repeat the run.
        return START_NOT_STICKY;
    }

    /**
     * Matching uses contains, so a value such as "thai,inter" runs both paths, Thai first. An
     * exception thrown by either path, including the RuntimeExceptions from the international
     * path, is logged here and stops whatever remains.
     */
    private void generate(){
        try {
            if(GlobalVariables.params.contains("thai")){
                generateXML();
            }
            if(GlobalVariables.params.contains("inter")){
                generateXMLInter();
            }
        } catch (Exception ex) {
            Log.v("XML-GEN","Error: "+ ex.getMessage());
        }

    }

    private void generateXML(){
        // mkdir creates only the last directory level; if it returns false, the whole method does
        // nothing.
        File folder = new File("/sdcard/coffeevending/taldemex_project/xml");
        boolean success = true;

        if (!folder.exists()) {
            success = folder.mkdir();
        }
        if (success) {

            try{
                Log.v("XML-GEN-STORAGE", "try load generated xml from pref");
                SharedPreferences preferences = getSharedPreferences("generated_xml_preferences",
                        Context.MODE_PRIVATE);
                // A load failure is only logged; is_node_storage_init below then decides between
                // the cached branch and full parsing.
                NodeInst.getInstance().load_from_pref(preferences);
                Log.v("XML-GEN-STORAGE", "load status= "+NodeInst.getInstance().toString());
            }catch (Exception ex){
                Log.v("XML-GEN-STORAGE", "failed to load. Exception= "+ ex.getMessage());
                ex.printStackTrace();
            }

            // Cached branch: each non-empty stored text is written under its key cut at the first
            // dot, so key "page_menu.skt" gives page_menu.xml. The first write error returns,
            // leaving later keys unwritten.
            if(NodeInst.getInstance().is_node_storage_init()){
                Log.v("XML-GEN-STORAGE", "generate from storage");

                for(String node_key : NodeInst.getInstance().get_all_keys())
                {
                    String current = NodeInst.getInstance().get_full_text(node_key);
                    if(!current.equals("")){
                        Log.v("XML-GEN-STORAGE", "generating => "+ node_key);
                        try (BufferedWriter writer = new BufferedWriter(
                                    new FileWriter(folder.getAbsolutePath() + "/" +
                                            node_key.split("\\.")[0] + ".xml"))) {
                            writer.write(current);
                        } catch (Exception e) {
                            Log.v("EXCP",Log.getStackTraceString(e));
                            return;
                        }
                    }
                }

                Log.v("XML-GEN-STORAGE", "generated!");

            } else {
                List<String> tsvLine;

                // READ TSV
                try {

                    File tsvFile = new File("/sdcard/coffeevending/taldemex_project/menu/new-layout.tsv");
                    try (FileInputStream inputStream = new FileInputStream(tsvFile);
                         BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                        // Blank lines are kept here, unlike the international path, which filters
                        // them out.
                        tsvLine = reader.lines().collect(Collectors.toList());
                    }

                } catch (IOException ex) {
                    Log.v("EXCP", "TSV reading Error : " + ex.getMessage());
                    ex.printStackTrace();
                    return;
                }

                // PARSE TSV
                List<MenuGroup> menuGroupList = TSVParser.parse(tsvLine);


                // READ SKT + GENERATE
                for (MenuGroup menuGroup : menuGroupList) {

                    StringBuilder sktAllLine = new StringBuilder();

                    try {

                        File sktFile = new File("/sdcard/coffeevending/taldemex_project/menu/"
                                + menuGroup.getSktFile());

                        Log.v("XML-GEN", "File-name " + menuGroup.getSktFile());

                        {
                            String currently_read = menuGroup.getSktFile();
                            // This group is skipped entirely: no node key, no read and no output
                            // file.
                            if (currently_read.contains("page_catalog_group_recommend.skt"))
                                continue;

                            try{
                                // A failure to register the key is only logged; the SKT file is
                                // still read and generated.
                                boolean creates_key = NodeInst.getInstance().add_skt_key(menuGroup
                                        .getSktFile());
                                Log.v("XML-GEN-NODE","create key of "+ menuGroup.getSktFile()
                                        +" --- "+ creates_key);
                            }catch (Exception ex){
                                Log.v("XML-GEN-NODE","create key failed, "+
                                        menuGroup.getSktFile());
                            }
                        }



                        try (FileInputStream is = new FileInputStream(sktFile);
                             BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {

                            System.out.println("[ReadSKT] passed! currently read => " + sktFile);

                            String line;
                            // readLine drops line terminators, so "\n" is appended to give the
                            // parser uniform line endings.
                            while((line = reader.readLine()) != null)
                            {
                                sktAllLine.append(line).append("\n");
                            }
                        }

                    } catch (Exception e) {
                        Log.v("EXCP",Log.getStackTraceString(e));
                        // A missing or unreadable SKT file skips only this group.
                        continue;
                    }

                    // SKTParser.parse receives only the text, so the group it belongs to is handed
                    // over through this global first.
                    GlobalVariables.currentMenuGroup = menuGroup;

                    NodeInst.getInstance();

                    String sktResult;

                    try {
                        sktResult = SKTParser.parse(sktAllLine.toString());

                    } catch (Exception e) {
                        Log.v("EXCP",Log.getStackTraceString(e));
                        // Unlike a read error, a parse error ends the whole method, so later
                        // groups get no output and the save to preferences below is skipped.
                        return;
                    }


                    // The output name is the SKT file name cut at its first dot, for example
                    // "menu_hot.skt" gives menu_hot.xml; the file is overwritten on every run.
                    try (BufferedWriter writer = new BufferedWriter(
                                new FileWriter(folder.getAbsolutePath() + "/" +
                                        menuGroup.getSktFile().split("\\.")[0] + ".xml"))) {
                        writer.write(sktResult);
                    } catch (Exception e) {
                        Log.v("EXCP",Log.getStackTraceString(e));
                        // A write error also skips the save below, so the next run parses again
                        // instead of using the cache.
                        return;
                    }

                }


                Log.v("XML-GEN", NodeInst.getInstance().toString());

                // store
                Log.v("XML-GEN-STORAGE", "storing the generated");
                try {
                    SharedPreferences preferences = getSharedPreferences("generated_xml_preferences",
                            Context.MODE_PRIVATE);
                    // After a successful save, the next run takes the cached branch above and
                    // skips TSV and SKT parsing.
                    NodeInst.getInstance().save_to_pref(preferences);
                }catch (Exception ex){
                    Log.v("XML-GEN-STORAGE", "failed to save. Exception= "+ ex.getMessage());
                    ex.printStackTrace();
                }
            }

        }
    }


    // inter
    private void generateXMLInter() {
        List<String> tsvLine;

        // The preset's size sets how many language columns are read from the name/description
        // file.
        GlobalVariables.INTER_ENABLED_LANGS = YAMLParser.readPreset();


        // READ LAYOUT TSV
        try {

            // The inter/common copy is preferred, with the menu folder as fallback. If neither
            // exists, FileInputStream throws FileNotFoundException, which is an IOException, and
            // the method returns.
            File tsvFile = new File("/sdcard/coffeevending/taldemex_project/inter/common/new-layout-v2.tsv");
            if (!tsvFile.exists()) {
                tsvFile = new File("/sdcard/coffeevending/taldemex_project/menu/new-layout-v2.tsv");
            }
            try (FileInputStream inputStream = new FileInputStream(tsvFile);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                // Blank lines are dropped here.
                tsvLine = reader.lines()
                        .filter(l -> !l.isEmpty())
                        .collect(Collectors.toList());
            }

        } catch (IOException ex) {
            System.out.println("TSV reading Error : " + ex.getMessage());
            ex.printStackTrace();
            return;
        }

        // PARSE TSV
        List<MenuGroupInter> menuGroupList = TSVParser.parseInter(tsvLine);


        // READ NAME-DESC TSV

        List<String> nameDescLine;
        try {

            File tsvFile = new File("/sdcard/coffeevending/taldemex_project/inter/common/name-desc-v2.tsv");
            if (!tsvFile.exists()) {
                tsvFile = new File("/sdcard/coffeevending/taldemex_project/menu/name-desc-v2.tsv");
            }

            try (FileInputStream inputStream = new FileInputStream(tsvFile);
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                // Blank lines are dropped here too, which matters because names and descriptions
                // are paired by line position below.
                nameDescLine = reader.lines()
                        .filter(l -> !l.isEmpty())
                        .collect(Collectors.toList());
            }

        } catch (IOException ex) {
            System.out.println("TSV reading Error : " + ex.getMessage());
            ex.printStackTrace();
            return;
        }


        // PARSE NAME TSV

        int max_language = GlobalVariables.INTER_ENABLED_LANGS.size();

        String[] header;
        {
            // An empty file makes get(0) throw IndexOutOfBoundsException.
            String first_line = nameDescLine.get(0);
            // Language columns start at index 2: with three enabled languages, header cells 2, 3
            // and 4 become keys. A header with fewer cells throws ArrayIndexOutOfBoundsException.
            header = first_line.split("\t");
        }

        // Keyed by header text, so two columns with the same language name keep only the later
        // index.
        Map<String, Integer> langsIndex = new HashMap<>();

        for (int i = 2; i < 2 + max_language; i++) {
            langsIndex.put(header[i], i);
        }


        // name and description rows come in pairs after the header
        for (int i = 1; i + 1 < nameDescLine.size(); i+=2) {
            String name_str = nameDescLine.get(i);
            String desc_str = nameDescLine.get(i + 1);

            String[] name_split = name_str.split("\t");
            String[] desc_split = desc_str.split("\t");

            // check if proper length
            if(name_split.length < 2 + max_language){
                // String.split drops trailing empty strings, so a row whose last language cells
                // are empty counts as short and is skipped.
                continue;
            } else if(desc_split.length != name_split.length){
                continue;
            }

            // Takes the text between the first and second dot of the first cell, for example
            // "a.B01" gives "B01". This runs after the length check, so short rows are skipped
            // first.
            String pd_code = name_split[0].trim().split("\\.")[1];

            // retrieve interName and desc

            // initialize interNameDesc Hashmap
            Map<String,MenuInter.InterNameDescription> interNameDescriptionMap = new HashMap<>();

            // Each language reads the same column index from both the name row and the description
            // row.
            for(Map.Entry<String,Integer> e : langsIndex.entrySet()){
                // create new InterNameDescription with values from indexing
                interNameDescriptionMap.put(e.getKey(),
                        new MenuInter.InterNameDescription(name_split[e.getValue()],desc_split[e
                            .getValue()]));
            }

            // A later pair with the same product code replaces the earlier one. The first cell of
            // each row and the name row's second cell are stored unparsed.
            GlobalVariables.nameDescriptionMap.put(pd_code,
                    new NameDescription(name_split[0], desc_split[0], name_split[1],
                            interNameDescriptionMap));
        }

        // Unlike the Thai path, any read, parse or write failure here is wrapped in a
        // RuntimeException. That ends the loop for all remaining groups and is logged by
        // generate().
        for (MenuGroupInter menuGroup : menuGroupList) {
            StringBuilder sktAllLine = new StringBuilder();

            try {

                File sktFile = new File("/sdcard/coffeevending/taldemex_project/menu/" + menuGroup.getSktFile());

                try (FileInputStream is = new FileInputStream(sktFile);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sktAllLine.append(line).append("\n");
                    }
                }

            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // Set before parseInter for the same reason as currentMenuGroup in the Thai path.
            GlobalVariables.currentMenuGroupInter = menuGroup;


            String sktResult;

            try {
                sktResult = SKTParser.parseInter(sktAllLine.toString());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // The folder is checked once per group. The .lxml extension keeps these outputs apart
            // from the Thai .xml files of the same SKT name.
            File folder = new File("/sdcard/coffeevending/taldemex_project/xml");
            boolean success = true;

            if (!folder.exists()) {
                success = folder.mkdir();
            }
            if (success) {

                try (BufferedWriter writer = new BufferedWriter(
                            new FileWriter(folder.getAbsolutePath() + "/" +
                                    menuGroup.getSktFile().split("\\.")[0] + ".lxml"))) {
                    writer.write(sktResult);

                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

            } else {
                throw new RuntimeException("Can't create output directory");
            }


        }


    }


    private void generateTrickerEv(){
        try {
            File tsvFile = new File("/sdcard/coffeevending/taldemex_project/xml/event/tricker.yaml");
            TrickerEvGenerator.generateByYaml(new FileInputStream(tsvFile),"/sdcard/coffeevending/taldemex_project/xml/event/");
            File evFile = new File("/sdcard/coffeevending/taldemex_project/xml/event/tricker.ev");
            System.out.println("CheckExist: [yaml] " + tsvFile.exists() + " , [ev] " + evFile.exists());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Toast needs a thread with a Looper, and the executor thread has none, so the toast is posted
     * to the main thread.
     */
    private void showToast(String text) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show());
    }

    public void generate(String params) {
        GlobalVariables.params = params;

        // Toasts are posted to the main thread, so this may be called from any thread.
        showToast("Reading Status...");

        // Files.walk searches subdirectories too. Pattern.matches must match the whole path, so
        // the path has to end in a group shaped like 12-34-56-7890; "status.txt" is ignored.
        try (Stream<Path> paths = Files.walk(Paths.get("/sdcard/coffeevending/status/"))) {

            List<Path> statusPathsList = paths
                    .filter(Files::isRegularFile)
                    .filter(path -> Pattern.matches(".*\\b(\\d{2}-\\d{2}-\\d{2}-\\d{4})\\b", path.toString()))
                    .collect(Collectors.toList());

            StatusReader.read(statusPathsList);

        } catch (IOException e) {
            // A missing status directory throws here; when the call comes from onStartCommand, the
            // exception is logged and no XML is generated.
            throw new RuntimeException(e);
        }

        showToast("Generating XML...");

        // The private generate() catches and logs its own errors, so the success toast and log
        // still appear when generation failed partway.
        generate();
        showToast("Generate XML Success!!!");
        Log.v("XML-GEN","Generate XML Success!");


    }
}
