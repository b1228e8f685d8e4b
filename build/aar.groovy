// Brings the AARs into the Maven build, which has no notion of them: each AAR's classes.jar and
// libs/*.jar are unzipped into target/classes (test AARs into target/test-classes), and Debian's aapt
// packages src/main/res with every AAR's res/ into target/resources.ap_, generating the AARs' R
// classes. The app's own R.java is the hand-written one in src/main/java; res/values/public.xml pins
// its ids. Robolectric finds the manifest and the packaged resources through test_config.properties.
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

def target = new File(project.build.directory)
def gen = new File(project.properties.gen)
def base = project.basedir
new File(target, 'tmp').mkdirs()

def unjar = { InputStream ins, File out ->
    def z = new ZipInputStream(ins)
    for (def e = z.nextEntry; e != null; e = z.nextEntry) {
        if (e.directory) continue
        def f = new File(out, e.name)
        f.parentFile.mkdirs()
        f.bytes = z.readAllBytes()
    }
}

def resDirs = [new File(base, 'src/main/res')]
def pkgs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}.${a.artifactId}")
    def out = new File(a.scope == 'test' ? project.build.testOutputDirectory : project.build.outputDirectory)
    def done = new File(dir, '.done')
    if (!done.exists()) {
        new ZipFile(a.file).withCloseable { z ->
            z.entries().each { e ->
                if (e.directory) return
                if (e.name == 'classes.jar' || e.name ==~ /libs\/[^\/]+\.jar/) {
                    unjar(z.getInputStream(e), out)
                } else if (e.name.startsWith('res/') || e.name == 'AndroidManifest.xml') {
                    def f = new File(dir, e.name)
                    f.parentFile.mkdirs()
                    def bytes = z.getInputStream(e).bytes
                    if (e.name ==~ /res\/values[^\/]*\/[^\/]+\.xml/) {
                        // aapt2's <id name="x"/> is <item type="id"/> to aapt, and API 29's framework
                        // lacks android:lStar.
                        f.text = new String(bytes, 'UTF-8')
                            .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                            .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                    } else f.bytes = bytes
                }
            }
        }
        done.parentFile.mkdirs()
        done.text = ''
    }
    def res = new File(dir, 'res')
    if (res.exists()) resDirs << res
    def m = new File(dir, 'AndroidManifest.xml')
    if (m.exists()) pkgs << (m.text =~ /package="([^"]+)"/)[0][1]
}

gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '--extra-packages', pkgs.unique().join(':'), '-J', gen.path, '-F', new File(target, 'resources.ap_').path]
resDirs.each { cmd += ['-S', it.path] }
def p = cmd.execute()
def err = new StringBuffer()
p.consumeProcessErrorStream(err)
p.inputStream.text
if (p.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)
new File(gen, 'com/ixrivia/cigarmonitor/R.java').delete()
project.addCompileSourceRoot(gen.path)

def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_resource_apk=${new File(target, 'resources.ap_').path}
android_custom_package=com.ixrivia.cigarmonitor
"""
